/*
 * Lists either the user's score records or their goods exchange records, chosen by the
 * "exchangeBy" intent extra. "score" selects score records, and any other value, including a
 * missing extra, selects exchange records. onCreate sets the title and the three column headers
 * for the chosen mode, then requestScoreExchange shows a loading view and runs the matching
 * network request. When the response arrives, the UI thread hides the loading view and either
 * fills the list through ScoreExchangeAdapter or shows the no-result layout. The adapter holds an
 * untyped list and a mode flag that decides which record type each row is cast to.
 */
package com.zenvetix.ttx.module.score;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvetix.ttx.R;
import com.zenvetix.ttx.module.CommonActivity;
import com.zenvetix.ttx.network.HttpRequest;
import com.zenvetix.ttx.network.HttpResponse;
import com.zenvetix.ttx.network.IActionListener;
import com.zenvetix.ttx.network.NetworkTask;
import com.zenvetix.ttx.network.protocal.AwardExchangeRequest;
import com.zenvetix.ttx.network.protocal.AwardExchangeResponse;
import com.zenvetix.ttx.network.protocal.ScoreGetRequest;
import com.zenvetix.ttx.network.protocal.ScoreGetResponse;
import com.zenvetix.ttx.util.TextUtil;
import com.zenvetix.ttx.util.ViewUtil;
import com.fenvovel.ttx.data.protocol.beans.CoinRecordBean;
import com.fenvovel.ttx.data.protocol.beans.ScoreRecordBean;

import java.util.Date;
import java.util.List;

public class ScoreExchangeActivity extends CommonActivity
{
	private ListView recordList;
	private ScoreExchangeAdapter adapter;
	private TextView loadingView;

	/**
	 * These are shipping status values that getView compares with each exchange record's status to
	 * choose a status label.
	 */
	private final String OPEN = "OPEN";
	private final String CONFIRMED = "CONFIRMED";
	private final String CANCELED = "CANCELED";
	private final String DELETED_BY_ADMIN = "DELETED_BY_ADMIN";

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.score_exchange);

		recordList = (ListView) findViewById(R.id.listview);

		View headerView = findViewById(R.id.score_exchange_header);
		TextView text0 = (TextView) headerView.findViewById(R.id.text0);
		TextView text1 = (TextView) headerView.findViewById(R.id.text1);
		TextView text2 = (TextView) headerView.findViewById(R.id.text2);

		String exchangeBy = getIntent().getStringExtra("exchangeBy");

		// Only the exact string "score" selects score mode. A null extra falls to the else branch.
		if ("score".equals(exchangeBy))
		{
			ViewUtil.setScreenTitle(this, R.string.score_exchange_title0_text);
			text0.setText(R.string.score_exchange_brief_text);
			text1.setText(R.string.score_exchange_count_text);
			text2.setText(R.string.score_exchange_get_time_text);
		} else
		{
			ViewUtil.setScreenTitle(this, R.string.score_exchange_title1_text);
			text0.setText(R.string.score_exchange_brief_text);
			text1.setText(R.string.score_exchange_status_text);
			text2.setText(R.string.score_exchange_exchange_time_text);
		}
		
		requestScoreExchange(exchangeBy);
	}

	private void requestScoreExchange(String exchangeBy)
	{
		// The list container is made visible only when records come back. Otherwise the no-result
		// layout is shown instead.
		final View view = findViewById(R.id.score_exchange_list_ayout);
		loadingView = (TextView) findViewById(R.id.refresh_info_area);
		loadingView.setVisibility(View.VISIBLE);
		
		if ("score".equals(exchangeBy))
		{
			ScoreGetRequest scoreRequest = new ScoreGetRequest();
			NetworkTask.execute(scoreRequest, new IActionListener()
			{
				@Override
				public void actionFinished(HttpRequest request, HttpResponse response)
				{
					final ScoreGetResponse scoreGetesponse = new ScoreGetResponse(response);
					final List<ScoreRecordBean> scoreGetList = scoreGetesponse.getScoreRecordsList();
					
					runOnUiThread(new Runnable()
					{
						@Override
						public void run()
						{
							loadingView.setVisibility(View.GONE);
							// A null or empty response list leads to the no-result layout, and the
							// loading view is hidden either way.
							if (scoreGetList != null && scoreGetList.size() > 0)
							{
								view.setVisibility(View.VISIBLE);
								// Passing true makes the adapter cast every item to
								// ScoreRecordBean.
								adapter = new ScoreExchangeAdapter(scoreGetList, true);
								recordList.setAdapter(adapter);
							} else
							{
								findViewById(R.id.no_result_layout).setVisibility(View.VISIBLE);
							}
						}
					});
				}
			});
		}
		else
		{
			AwardExchangeRequest awardRequest = new AwardExchangeRequest();
			NetworkTask.execute(awardRequest, new IActionListener()
			{
				@Override
				public void actionFinished(HttpRequest request, HttpResponse response)
				{
					final AwardExchangeResponse awardExchangeResponse = new AwardExchangeResponse(response);
					final List<CoinRecordBean> awardExchangeList = awardExchangeResponse.getCoinRecordsList();
					
					runOnUiThread(new Runnable()
					{
						@Override
						public void run()
						{
							loadingView.setVisibility(View.GONE);
							if (awardExchangeList != null && awardExchangeList.size() > 0)
							{
								view.setVisibility(View.VISIBLE);
								// Passing false makes the adapter cast every item to
								// CoinRecordBean and read its shipping status.
								adapter = new ScoreExchangeAdapter(awardExchangeList, false);
								recordList.setAdapter(adapter);
							} else
							{
								findViewById(R.id.no_result_layout).setVisibility(View.VISIBLE);
							}
						}
					});
				}
			});
		}
	}

	public class ScoreExchangeAdapter extends BaseAdapter
	{
		/**
		 * The list is untyped, so the casts in getView depend on its elements matching the isScore
		 * flag given alongside it.
		 */
		private List list;
		private boolean isScore;

		public ScoreExchangeAdapter(List list, boolean isScore)
		{
			this.list = list;
			this.isScore = isScore;
		}

		@Override
		public int getCount()
		{
			return list.size();
		}

		@Override
		public Object getItem(int position)
		{
			return list.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			View view = convertView;
			if (view == null)
			{
				// A new row is inflated only when no recycled view is supplied. A reused row keeps
				// its earlier texts until they are set below.
				view = LayoutInflater.from(ScoreExchangeActivity.this).inflate(R.layout.score_exchange_item, null);
			}

			TextView text0 = (TextView) view.findViewById(R.id.text0);
			TextView text1 = (TextView) view.findViewById(R.id.text1);
			TextView text2 = (TextView) view.findViewById(R.id.text2);

			if (isScore)
			{
				ScoreRecordBean bean = (ScoreRecordBean) list.get(position);
				text0.setText(bean.getRuleName());
				// Positive scores get an explicit plus sign. For example, 5 shows "+5", 0 shows
				// "0" and -3 shows "-3", since the minus sign comes from the number itself.
				if (bean.getScore() > 0)
				{
					text1.setText("+" + String.valueOf(bean.getScore()));
				} else
				{
					text1.setText(String.valueOf(bean.getScore()));
				}
				text2.setText(TextUtil.getTimeDesc(bean.getUpdateTime()));
			} else
			{
				CoinRecordBean bean = (CoinRecordBean) list.get(position);
				text0.setText(bean.getRuleName());
				String status = bean.getShippingStatus();
				// Each status is matched exactly. A status matching none of the four values, or
				// null, leaves text1 as it was, either the inflated text or a recycled row's
				// label.
				if (OPEN.equals(status))
				{
					text1.setText(R.string.score_goods_open_status);
				} else if (CONFIRMED.equals(status))
				{
					text1.setText(R.string.score_goods_confirmed_status);
				} else if (CANCELED.equals(status))
				{
					text1.setText(R.string.score_goods_canceled_status);
				} else if (DELETED_BY_ADMIN.equals(status))
				{
					text1.setText(R.string.score_goods_delete_status);
				}
				// The update time is formatted by TextUtil.getTimeDesc, the same formatting used
				// for score rows.
				Date date = bean.getUpdateTime();
				String time = TextUtil.getTimeDesc(date);
				text2.setText(time);
			}

			return view;
		}
	}
}
