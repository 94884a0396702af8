/*
 * Lists the bonus rules fetched from the server and, when one is tapped, opens a detail screen
 * with that rule's name and description. onCreate shows a loading area and sends the request. On
 * the UI thread it then either installs a ScoreRulesAdapter over the returned list or shows the
 * empty-result layout, and hides the loading area in both cases.
 */
package com.zenvetix.ttx.module.score;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvetix.ttx.R;
import com.zenvetix.ttx.module.CommonActivity;
import com.zenvetix.ttx.network.HttpRequest;
import com.zenvetix.ttx.network.HttpResponse;
import com.zenvetix.ttx.network.IActionListener;
import com.zenvetix.ttx.network.NetworkTask;
import com.zenvetix.ttx.network.protocal.ScoreRulesRequest;
import com.zenvetix.ttx.network.protocal.ScoreRulesResponse;
import com.zenvetix.ttx.util.ActivityFlowUtil;
import com.zenvetix.ttx.util.ViewUtil;
import com.fenvovel.ttx.data.protocol.beans.BonusRuleBean;

import java.util.List;

public class ScoreRulesActivity extends CommonActivity {

	private ListView scoreRuleList;
	private View loadingView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.score_rules);
		
		ViewUtil.setScreenTitle(this, R.string.score_rules_title_text);

		scoreRuleList = (ListView) findViewById(R.id.listview);
		
		loadingView = findViewById(R.id.refresh_info_area);
		
		// Items come from the adapter's getItem, so each clicked row yields the BonusRuleBean at
		// that position.
		scoreRuleList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				BonusRuleBean bonusRuleBean = (BonusRuleBean) parent.getItemAtPosition(position);
				ActivityFlowUtil.startScoreRulesWays(ScoreRulesActivity.this, bonusRuleBean.getName(), bonusRuleBean.getDescription());
			}
		});

		loadingView.setVisibility(View.VISIBLE);
		
		ScoreRulesRequest request = new ScoreRulesRequest(null);
		NetworkTask.execute(request, new IActionListener() {

			public void actionFinished(HttpRequest request, HttpResponse response) {
				ScoreRulesResponse listResponse = new ScoreRulesResponse(response);
				final List<BonusRuleBean> scoreRulesList = listResponse.getScoreRulesList();
				runOnUiThread(new Runnable() {
					
					public void run() {
						// A null or empty list counts as no result; the list layout is shown only
						// when there is at least one rule.
						if(scoreRulesList != null && scoreRulesList.size() > 0)
						{
							findViewById(R.id.list_layout).setVisibility(View.VISIBLE);
							ScoreRulesAdapter adapter = new ScoreRulesAdapter(ScoreRulesActivity.this, scoreRulesList);
							scoreRuleList.setAdapter(adapter);
						}
						else 
						{
							findViewById(R.id.no_result_layout).setVisibility(View.VISIBLE);
							findViewById(R.id.list_layout).setVisibility(View.GONE);
						}
						
						loadingView.setVisibility(View.GONE);
					}
				});
			}
		});
	}

	/**
	 * Row adapter over the list it is given; it never changes that list, so getCount follows the
	 * list's size.
	 */
	public class ScoreRulesAdapter extends BaseAdapter {

		private Activity activity;
		private List<BonusRuleBean> bonusRulesList;

		public ScoreRulesAdapter(Activity activity, List<BonusRuleBean> bonusRules) {
			this.activity = activity;
			this.bonusRulesList = bonusRules;
		}

		public int getCount() {
			return bonusRulesList.size();
		}

		public Object getItem(int position) {
			return bonusRulesList.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * Reuses a recycled row when one is given and inflates a new one otherwise. Only the rule
		 * name is bound here; the description is used only when the row is tapped.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			BonusRuleBean rule = bonusRulesList.get(position);
			if (convertView == null) {
				view = LayoutInflater.from(activity).inflate(R.layout.score_rules_list_item, null);
			}
			
			TextView nameText = (TextView) view.findViewById(R.id.score_rules_name);
			nameText.setText(rule.getName());

			return view;
		}
	}
}
