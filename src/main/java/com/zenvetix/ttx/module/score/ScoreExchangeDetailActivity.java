/*
 * Shows one coin-exchange rule passed in as JSON, with the user's score and coin balance, and lets
 * the user redeem it either directly or through the shipping screen. onCreate fills the views from
 * the intent extras and wires the exchange button. The balance lives only as the text of
 * scoreBText: the button handler parses it, submitExchangeRequest and onActivityResult overwrite
 * it, and onBackPressed returns it to the caller as the "coins" result. When the account has no
 * phone number, a popup dialog collects one before either path runs.
 */
package com.zenvetix.ttx.module.score;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.zenvetix.ttx.R;
import com.zenvetix.ttx.module.CommonActivity;
import com.zenvetix.ttx.network.HttpRequest;
import com.zenvetix.ttx.network.HttpResponse;
import com.zenvetix.ttx.network.IActionListener;
import com.zenvetix.ttx.network.NetworkTask;
import com.zenvetix.ttx.network.protocal.RewardApplyRequest;
import com.zenvetix.ttx.network.protocal.RewardApplyResponse;
import com.zenvetix.ttx.util.ActivityFlowUtil;
import com.zenvetix.ttx.util.ContextManager;
import com.zenvetix.ttx.util.TextUtil;
import com.zenvetix.ttx.util.ViewUtil;
import com.fenvovel.ttx.data.protocol.beans.CoinRecordBean;
import com.fenvovel.ttx.data.protocol.beans.CoinsExchangeBean;
import com.fenvovel.ttx.data.protocol.beans.CoinsRuleBean;
import com.fenvovel.ttx.data.util.StringUtil;
import com.fenvovel.ttx.serviceproxy.protocol.JsonSerializer;

import java.util.List;

public class ScoreExchangeDetailActivity extends CommonActivity {

	private TextView scoreBText;
	private View phonePopupView;	
	/**
	 * Exchange options of the rule, read once in onCreate; the button handler compares the balance
	 * with each option's coin cost in list order.
	 */
	List<CoinsExchangeBean> coinsExchangeList;
	/**
	 * Request code for the shipping screen; onActivityResult adjusts the balance only for results
	 * carrying this code.
	 */
	private final int REQUEST_CODE_POST = 100;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.score_exchange_detail);

		// Inflated once and reused, so the confirm listener set later always finds the same phone
		// field.
		phonePopupView = getLayoutInflater().inflate(R.layout.score_phone_popup, null);	
		editProfileDialog = createAlertDialog();
		editProfileDialog.setContentView(phonePopupView);
		
		phonePopupView.findViewById(R.id.close_button).setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				editProfileDialog.dismiss();
			}
		});
		
		ViewUtil.setScreenTitle(this, R.string.score_exchange_detail_title_text);
		String score = getIntent().getStringExtra("score");
		String coin = getIntent().getStringExtra("coin");
		
		TextView scoreAText = (TextView) findViewById(R.id.scoreA_text);
		scoreAText.setText(score);
		
		scoreBText = (TextView) findViewById(R.id.scoreB_text);
		scoreBText.setText(coin);
		
		findViewById(R.id.common_back).setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				ScoreExchangeDetailActivity.this.onBackPressed();
			}
		});
		
		String coinsRuleJson = getIntent().getStringExtra("coinsRuleJson");
		// The extra must hold a rule as JSON; its fields are read below without null checks, and
		// the final reference is captured by the button handlers for the id and exchange list.
		final CoinsRuleBean coinsRuleBean = JsonSerializer.getInstance().fromJsonString(coinsRuleJson, CoinsRuleBean.class);
		
		TextView priceText = (TextView) findViewById(R.id.market_price_text);
		priceText.setText(coinsRuleBean.getMarketPrice());
		
		TextView timeText = (TextView) findViewById(R.id.time_used_text);
		String begin = TextUtil.getShortTimeDesc(coinsRuleBean.getBeginTime());
		String end = TextUtil.getShortTimeDesc(coinsRuleBean.getEndTime());
		String timePattern = getResources().getString(R.string.score_goods_time_text);
		String time = StringUtil.processPattern(timePattern, begin + "-" + end);
		timeText.setText(time);
		
		coinsExchangeList = coinsRuleBean.getCoinsExchange();
		// A single option is shown only when its shipping type is 0; a single option of another
		// type leaves both exchange layouts hidden. With two or more options, the second layout is
		// shown and each option of type 1 or 2 fills its own text, so a later option of the same
		// type overwrites an earlier one.
		if(coinsExchangeList.size() > 0)
		{
			if(coinsExchangeList.size() == 1)
			{
				CoinsExchangeBean bean = coinsExchangeList.get(0);
				if(bean.getShippingType() == 0) // 直接领取
				{
					View view = findViewById(R.id.score_exchange0_layout);
					view.setVisibility(View.VISIBLE);
					TextView text = (TextView) view.findViewById(R.id.exchange_score_text);
					text.setText(String.valueOf(bean.getCoins()));
				}
			}
			else 
			{
				View view = findViewById(R.id.score_exchange1_layout);
				view.setVisibility(View.VISIBLE);
				for(int i = 0; i < coinsExchangeList.size(); i++)
				{		
					CoinsExchangeBean bean = coinsExchangeList.get(i);
					if(bean.getShippingType() == 1) // 邮寄给用户
					{
						TextView text = (TextView) view.findViewById(R.id.score_mail_text);
						text.setText(String.valueOf(bean.getCoins()));
					}
					else if(bean.getShippingType() == 2) // 领取获得
					{
						TextView text = (TextView) view.findViewById(R.id.score_get_text);
						text.setText(String.valueOf(bean.getCoins()));
					}
				}
			}
		}

		
		TextView discription = (TextView) findViewById(R.id.discription);
		discription.setText(Html.fromHtml(coinsRuleBean.getDescription()));
		
		// Read once at creation; a number typed later in the popup is used for that request only
		// and does not change this value.
		final String mobile = ContextManager.getInstance().getAccount().getAccountBean().getUserInfo().getMobile();
		
		Button exchangeBtn = (Button) findViewById(R.id.modify_button);
		exchangeBtn.setText(R.string.score_exchange_btn_text);
		exchangeBtn.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) 
			{
				// The balance text must be a decimal integer or Integer.valueOf throws. The loop
				// stops at the first option whose cost is not above the balance: with balance 50
				// and costs 80 then 40, index 0 is skipped and index 1 proceeds.
				int coins = Integer.valueOf((String) ScoreExchangeDetailActivity.this.scoreBText.getText());
				int index = 0;
				for(; index < ScoreExchangeDetailActivity.this.coinsExchangeList.size(); index++)
				{
					if(coins < ScoreExchangeDetailActivity.this.coinsExchangeList.get(index).getCoins())
					{
						continue;
					}
					
					if(mobile != null && mobile.length() > 0)
					{						
						// One option submits at once; two options open the shipping screen for a
						// result; any other count does nothing here.
						if(ScoreExchangeDetailActivity.this.coinsExchangeList.size() == 1)
						{
							submitExchangeRequest(coinsRuleBean.getId(), coinsRuleBean.getCoinsExchange().get(0).getExchangeId(), mobile, null, null);
						}
						else if(coinsRuleBean.getCoinsExchange().size() == 2)
						{
							ActivityFlowUtil.startScorePost(ScoreExchangeDetailActivity.this, mobile, coinsRuleBean.getId(), coinsRuleBean.getCoinsExchange().get(0).getExchangeId(), REQUEST_CODE_POST);
						}
					}
					else
					{
						editProfileDialog.show();
						
						// Setting the listener on every click replaces the previous one, so only
						// one confirm handler is ever active.
						phonePopupView.findViewById(R.id.confirm).setOnClickListener(new View.OnClickListener() {
							
							public void onClick(View v) {
								EditText text = (EditText) phonePopupView.findViewById(R.id.phone);
								String phone = text.getText().toString();
							
								// The trimmed text must pass TextUtil.isValidPtn; otherwise the
								// dialog stays open and a hint toast appears.
								if(phone != null && phone.length() > 0 && TextUtil.isValidPtn(phone.trim()))
								{
									editProfileDialog.dismiss();
									
									if(ScoreExchangeDetailActivity.this.coinsExchangeList.size() == 1)
									{
										submitExchangeRequest(coinsRuleBean.getId(), coinsRuleBean.getCoinsExchange().get(0).getExchangeId(), phone, null, null);
									}
									else if(coinsRuleBean.getCoinsExchange().size() == 2)
									{
										ActivityFlowUtil.startScorePost(ScoreExchangeDetailActivity.this, phone, coinsRuleBean.getId(), coinsRuleBean.getCoinsExchange().get(0).getExchangeId(), REQUEST_CODE_POST);
									}
								
								}else{
									ViewUtil.showToastMessage(ScoreExchangeDetailActivity.this, R.string.input_phone_tip);
								}
							}
						});
					}
					break;
				}
				
				// The index reaches the list size only when no option was affordable or the list
				// is empty, and then the failure toast is shown.
				if(index == ScoreExchangeDetailActivity.this.coinsExchangeList.size())
				{
					ViewUtil.showToastMsgWithImage(ScoreExchangeDetailActivity.this, R.string.score_exchange_faraway_tip, R.drawable.fail_icon, 0);
				}
			}
		});
	}
	
	/**
	 * Shows a loading indicator until the reply arrives and touches views only inside
	 * runOnUiThread. A reply with a coin record replaces the shown balance with the record's
	 * balance; a reply without one shows the failure toast and leaves the balance unchanged.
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
							ScoreExchangeDetailActivity.this.scoreBText.setText(String.valueOf(coinRecordBean.getBalance()));
							ViewUtil.showToastMsgWithImage(ScoreExchangeDetailActivity.this, R.string.score_exchange_success_tip, R.drawable.ok_icon, 0);
						}
						else
						{
							ViewUtil.showToastMsgWithImage(ScoreExchangeDetailActivity.this, R.string.score_exchange_fail_tip, R.drawable.fail_icon, 0);
						}
					}
				});
			}
		});
	}
	
	/**
	 * Returns the current balance text as the "coins" extra with RESULT_OK before finishing, so
	 * the caller sees any changes made here.
	 */
	public void onBackPressed() {
		Intent intent = new Intent();  
		Bundle bundle = new Bundle();
		String coinsStr = (String)scoreBText.getText();
		bundle.putString("coins", coinsStr);
		
		intent.putExtras(bundle);
		setResult(RESULT_OK, intent);
		super.onBackPressed();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		if(REQUEST_CODE_POST == requestCode && RESULT_OK == resultCode)
		{
			String str = data.getStringExtra("coins");
			// Adds the returned "coins" amount to the shown balance: a shown 120 and a returned 30
			// give 150. Both strings must parse as integers.
			int balance = Integer.valueOf((String)scoreBText.getText()).intValue() + Integer.valueOf(str).intValue();
			scoreBText.setText(String.valueOf(balance));
		}
	}

}
