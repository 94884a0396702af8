/*
 * Collects how a redeemed reward is received, on two swipeable pages: one claims it with no
 * contact details and the other asks for name, phone and address. The rule and option ids arrive
 * as intent extras, and both pages pass them to submitExchangeRequest. A custom tab strip and the
 * ViewPager are kept in step in both directions, with tabIndex holding the selected index. On
 * success the screen returns the record's coin amount as the "coins" extra and closes; on failure
 * it stays open.
 */
package com.zenvetix.ttx.module.score;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.zenvetix.ttx.R;
import com.zenvetix.ttx.module.CommonActivity;
import com.zenvetix.ttx.network.HttpRequest;
import com.zenvetix.ttx.network.HttpResponse;
import com.zenvetix.ttx.network.IActionListener;
import com.zenvetix.ttx.network.NetworkTask;
import com.zenvetix.ttx.network.protocal.RewardApplyRequest;
import com.zenvetix.ttx.network.protocal.RewardApplyResponse;
import com.zenvetix.ttx.ui.view.CustomizeTabHost24;
import com.zenvetix.ttx.util.ViewUtil;
import com.fenvovel.ttx.data.protocol.beans.CoinRecordBean;

public class ScorePostActivity extends CommonActivity {
	
	/**
	 * Selected page, starting at the first; updated when a tab is picked and used to set the
	 * initial tab and page.
	 */
	private int tabIndex = 0;
	private CustomizeTabHost24 tabManager;

	private static final int	TAB_INDEX_GET	= 0;
	private static final int	TAB_INDEX_POST	= 1;
	
	private static final int	TAB_COUNT		= 2;
	
	private long coinsRuleId;
	private long exchangeId;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	  	setContentView(R.layout.score_post);
	  	
	  	// A missing extra gives 0, which is still sent as the id.
	  	coinsRuleId = getIntent().getLongExtra("coinsRuleId", 0);
	  	exchangeId = getIntent().getLongExtra("exchangeId", 0);

	  	initScreenView();
	}
	
	private void initScreenView() 
	{
		final ViewPager pager = (ViewPager) findViewById(R.id.viewpager);
		pager.setAdapter(new PagerAdapter() {

			// Each page is its own key, because instantiateItem returns the inflated view, so an
			// identity comparison is enough.
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			public int getCount() {
				return TAB_COUNT;
			}

			public void destroyItem(View container, int position, Object object) {
				((ViewPager) container).removeView((View) object);
			}

			// Builds the page for position 0 or 1 and inserts it into the pager; getCount limits
			// positions to these two. The post page's button checks name, then phone, then
			// address, and shows a toast for the first empty field instead of sending.
			public Object instantiateItem(View container, int position) {
				LayoutInflater inflater = LayoutInflater.from(container.getContext());
				View view = null;
				switch (position) {
					case TAB_INDEX_GET:
						view = inflater.inflate(R.layout.score_view_get, null);
						Button btn = (Button)view.findViewById(R.id.modify_button);
						btn.setText(R.string.ok);
						btn.setOnClickListener(new View.OnClickListener() {
							
							public void onClick(View v) {
								submitExchangeRequest(coinsRuleId, exchangeId, null, null, null);
							}
						});
						break;
						
					case TAB_INDEX_POST:
						view = inflater.inflate(R.layout.score_view_post, null);
						final EditText nameText = (EditText) view.findViewById(R.id.name);
						final EditText phoneText = (EditText) view.findViewById(R.id.phone);
						final EditText addressText = (EditText) view.findViewById(R.id.address);
						Button btn2 = (Button)view.findViewById(R.id.modify_button);
						btn2.setText(R.string.ok);
						btn2.setOnClickListener(new View.OnClickListener() {
							
							public void onClick(View v) {
								String name = nameText.getText().toString();
								String phone = phoneText.getText().toString();
								String address = addressText.getText().toString();
								
								if(name == null || name.length() == 0)
								{
									ViewUtil.showToastMessage(ScorePostActivity.this, R.string.input_name_tip);
								}
								else if(phone == null || phone.length() == 0)
								{
									ViewUtil.showToastMessage(ScorePostActivity.this, R.string.input_phone_tip);
								}
								else if(address == null || address.length() == 0)
								{
									ViewUtil.showToastMessage(ScorePostActivity.this, R.string.input_address_tip);
								}
								else 
								{
									submitExchangeRequest(coinsRuleId, exchangeId, phone, address, name);
								}
							}
						});
						break;
				}
		
				((ViewPager) container).addView(view, 0);
				return view;
			}
		});

		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			public void onPageScrollStateChanged(int position) {
			}

			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			// A swipe moves the tab strip's focus and content to the new page.
			public void onPageSelected(int position) {
				tabManager.setCurrentFocusIndex(position);
				tabManager.showTab(position);
			}

		});

		tabManager = CustomizeTabHost24.createTabHost(findViewById(R.id.common_tab_layout), TAB_COUNT, tabIndex);
		tabManager.setTabText(TAB_INDEX_GET, R.string.score_goods_get_btn);
		tabManager.setTabText(TAB_INDEX_POST, R.string.score_goods_post_btn);
		tabManager.showTab(tabIndex);
		pager.setCurrentItem(tabIndex);

		tabManager.setTabSelectListener(new CustomizeTabHost24.TabSelectListener() {

			// A tab pick records the new index and jumps the pager without animation; the page
			// change then triggers onPageSelected, which updates the strip again.
			public void beforeChange(int currentIndex, int nextIndex) {
				tabIndex = nextIndex;
				pager.setCurrentItem(tabIndex, false);
			}

			public void afterChange(int newSelectIndex) {
			}
		});
	
	}
	
	/**
	 * Sends the same request as the detail screen, but on success sets the result to the record's
	 * coin amount as a string and finishes. The detail screen adds that amount to its balance in
	 * onActivityResult.
	 */
	private void submitExchangeRequest(long coinsRuleId, long exchangeId, String phone, String address, String name)
	{
		showLoading();
		
		RewardApplyRequest request = new RewardApplyRequest(coinsRuleId, exchangeId, phone, address, name);
		NetworkTask.execute(request, new IActionListener() {
			
			public void actionFinished(HttpRequest request, HttpResponse response) {
				RewardApplyResponse rewardResponse = new RewardApplyResponse(response);
				final CoinRecordBean coinRecordBean = rewardResponse.getCoinRecord();
				runOnUiThread(new Runnable() {
					
					public void run() {
						dismissLoading();
						if(coinRecordBean != null)
						{
							Intent intent = new Intent();  
							Bundle bundle = new Bundle();
							bundle.putString("coins", String.valueOf(coinRecordBean.getCoins()));
							
							intent.putExtras(bundle);
							setResult(RESULT_OK, intent);
								
							ViewUtil.showToastMsgWithImage(ScorePostActivity.this, R.string.score_exchange_success_tip, R.drawable.ok_icon, 0);
							finish();
						}
						else
						{
							ViewUtil.showToastMsgWithImage(ScorePostActivity.this, R.string.score_exchange_fail_tip, R.drawable.fail_icon, 0);
						}
					}
				});
			}
		});
	}

}
