/*
 * Shows the user's score and coin balances alongside a list of coin rules (goods) that can be
 * exchanged for coins. onCreate wires the navigation buttons, shows a loading view and starts two
 * independent network requests. Each request sets its done flag on the listener thread and then
 * updates views on the UI thread, and whichever finishes second hides the loading view. The coin
 * balance is kept both here and inside GoodsExchangeAdapter, so the balance response pushes it
 * into the adapter when the adapter already exists. A successful result from the exchange detail
 * screen replaces the displayed coin text.
 */
package com.zenvetix.ttx.module.score;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvetix.ttx.R;
import com.zenvetix.ttx.module.CommonActivity;
import com.zenvetix.ttx.network.HttpRequest;
import com.zenvetix.ttx.network.HttpResponse;
import com.zenvetix.ttx.network.IActionListener;
import com.zenvetix.ttx.network.NetworkTask;
import com.zenvetix.ttx.network.protocal.CoinRulesRequest;
import com.zenvetix.ttx.network.protocal.CoinRulesResponse;
import com.zenvetix.ttx.network.protocal.ScoreBalanceRequest;
import com.zenvetix.ttx.network.protocal.ScoreBalanceResponse;
import com.zenvetix.ttx.ui.LazyLoadingImageView;
import com.zenvetix.ttx.util.ActivityFlowUtil;
import com.zenvetix.ttx.util.TextUtil;
import com.zenvetix.ttx.util.ViewUtil;
import com.fenvovel.ttx.data.protocol.beans.BonusBalanceBean;
import com.fenvovel.ttx.data.protocol.beans.CoinsRuleBean;
import com.fenvovel.ttx.data.util.StringUtil;

import java.util.List;

public class ScoreActivity extends CommonActivity
{
	private ListView goodsList;
	private GoodsExchangeAdapter adapter;
	private TextView textB;
	/**
	 * Latest coin balance from the balance response. It stays 0 until that response arrives with a
	 * non-null balance.
	 */
	private long coins;
	private View loadingView;
	/**
	 * Score as text, passed to the exchange detail screen. It is null until the balance response
	 * arrives.
	 */
	private String score;
	/**
	 * Set when the coin rules response arrives, even an empty one. The balance callback reads it
	 * to decide whether to hide the loading view.
	 */
	private boolean isExchangeDone;
	/**
	 * Set when the balance response arrives, even with a null balance. The rules callback reads it
	 * for the same reason.
	 */
	private boolean isBalanceDone;
	/**
	 * Identifies results coming back from the exchange detail screen in onActivityResult.
	 */
	public final static int REQUEST_CODE_COINS = 101;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.score);
		
		ViewUtil.setScreenTitle(this, R.string.score_title_text);
		
		textB = (TextView) findViewById(R.id.scoreB_text);
		loadingView = findViewById(R.id.refresh_info_area);
		goodsList = (ListView) findViewById(R.id.goods_list);
		goodsList.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// The item comes from the adapter's list through getItemAtPosition.
				CoinsRuleBean coinsRuleBean = (CoinsRuleBean) parent.getItemAtPosition(position);
				// Passes the current score string and the coin text as currently shown. The score
				// is still null if the balance response has not arrived.
				ActivityFlowUtil.startScoreExchangeDetail(ScoreActivity.this, coinsRuleBean, score,(String) textB.getText(), REQUEST_CODE_COINS);
			}
		});
		
		Button scoreBriefBtn = (Button) findViewById(R.id.score_brief_btn);
		scoreBriefBtn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				ActivityFlowUtil.startScoreHelp(ScoreActivity.this);
			}
		});
		
		View scoreRecordBtn = findViewById(R.id.view_score_record_btn);
		scoreRecordBtn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				ActivityFlowUtil.startScoreExchange(ScoreActivity.this, "score");
			}
		});
		
		View goodsBtn = findViewById(R.id.view_goods_btn);
		goodsBtn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				ActivityFlowUtil.startScoreExchange(ScoreActivity.this, "goods");
			}
		});
		
		View scoreGetBtn = findViewById(R.id.score_get_text);
		scoreGetBtn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				ActivityFlowUtil.startScoreRules(ScoreActivity.this);
			}
		});

		// The view stays visible until both requests have completed.
		loadingView.setVisibility(View.VISIBLE);

		// The two requests run concurrently, so either callback may run first.
		scoreBalanceRequest();
		goodsExchangeRequest();
	}

	private void scoreBalanceRequest()
	{
		ScoreBalanceRequest request = new ScoreBalanceRequest();
		NetworkTask.execute(request, new IActionListener()
		{
			@Override
			public void actionFinished(HttpRequest request, HttpResponse response)
			{
				final ScoreBalanceResponse balanceResponse = new ScoreBalanceResponse(response);
				final BonusBalanceBean bonusBalance = balanceResponse.getBonusBalance();
				// The flag is set before the UI work is posted, so that the other callback can see
				// this request has finished.
				isBalanceDone = true;
				runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						// A null balance leaves coins, score and both texts as they were, but the
						// request still counts as done.
						if(bonusBalance != null)
						{
							coins = bonusBalance.getCoins();

							final TextView textA = (TextView) findViewById(R.id.scoreA_text);
							score = String.valueOf(bonusBalance.getScore());
							textA.setText(score);

							final String coin = String.valueOf(bonusBalance.getCoins());
							textB.setText(coin);
						}

						if (isExchangeDone)
						{
							loadingView.setVisibility(View.GONE);
						}

						// If the rules arrived first, the adapter was built with coins still 0.
						// Refreshing it here makes the exchange icons reflect the real balance.
						if (adapter != null)
						{
							adapter.updateCoins(coins);
							adapter.notifyDataSetChanged();
						}
					}
				});
			}
		});
	}

	public void goodsExchangeRequest()
	{
		// A fixed code string is sent with the rules request.
		CoinRulesRequest request = new CoinRulesRequest(
				"310100");
		NetworkTask.execute(request, new IActionListener()
		{
			@Override
			public void actionFinished(HttpRequest request, HttpResponse response)
			{
				final CoinRulesResponse coinRulesResponse = new CoinRulesResponse(response);
				final List<CoinsRuleBean> coinRulesList = coinRulesResponse.getCoinRulesList();
				isExchangeDone = true;
				runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						// A null or empty list shows the no-result layout and hides the list
						// layout.
						if (coinRulesList != null && coinRulesList.size() > 0)
						{
							findViewById(R.id.goods_list_layout).setVisibility(View.VISIBLE);
							// The adapter receives the balance known at this moment. For example,
							// if the balance has not arrived yet it starts at 0, and updateCoins
							// later corrects it.
							adapter = new GoodsExchangeAdapter(coinRulesList, coins);
							goodsList.setAdapter(adapter);
						} else
						{
							findViewById(R.id.no_result_layout).setVisibility(View.VISIBLE);
							findViewById(R.id.goods_list_layout).setVisibility(View.GONE);
						}

						if (isBalanceDone)
						{
							loadingView.setVisibility(View.GONE);
						}
					}
				});
			}
		});
	}

	/**
	 * Renders each coin rule with its image, name, coin cost and end time. Each row also gets an
	 * icon showing whether the held coins cover that cost.
	 */
	public class GoodsExchangeAdapter extends BaseAdapter
	{
		/**
		 * The adapter's own copy of the balance, kept in step with the activity's field only
		 * through updateCoins.
		 */
		private long coins;
		private List<CoinsRuleBean> coinsRuleList;

		public GoodsExchangeAdapter(List<CoinsRuleBean> coinsRuleList, long coins)
		{
			this.coins = coins;
			this.coinsRuleList = coinsRuleList;
		}

		@Override
		public int getCount()
		{
			return coinsRuleList.size();
		}

		@Override
		public Object getItem(int position)
		{
			return coinsRuleList.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			CoinsRuleBean coinsRuleBean = (CoinsRuleBean) getItem(position);
			View view = convertView;
			// Reuses a recycled row when one is given, so every field below is set again for each
			// position.
			if (view == null)
			{
				view = LayoutInflater.from(ScoreActivity.this).inflate(R.layout.score_goods_item, null);
			}

			if (coinsRuleBean != null)
			{
				final LazyLoadingImageView image = (LazyLoadingImageView) view.findViewById(R.id.score_image);
				// Clearing the drawable first keeps a recycled row from showing the previous row's
				// picture while the new one loads.
				image.setImageDrawable(null);
				image.setImage(LazyLoadingImageView.TYPE_POI_SMALL, coinsRuleBean.getPhoto());
				image.register();

				final TextView nameText = (TextView) view.findViewById(R.id.score_name);
				nameText.setText(coinsRuleBean.getName());

				TextView coinsText = (TextView) view.findViewById(R.id.coins_text);
				String coinsPattern = getResources().getString(R.string.score_goods_coins_text);
				// The cost is substituted into a resource pattern through
				// StringUtil.processPattern.
				String coins = StringUtil.processPattern(coinsPattern, String.valueOf(coinsRuleBean.getCoins()));
				coinsText.setText(coins);

				String timePattern = getResources().getString(R.string.score_goods_time_text);
				String time = StringUtil.processPattern(timePattern, TextUtil.getTime(ScoreActivity.this, coinsRuleBean.getEndTime()));
				TextView endtimeText = (TextView) view.findViewById(R.id.endtime_text);
				endtimeText.setText(time);

				ImageView exchangeImage = (ImageView) view.findViewById(R.id.exchange_image);
				// With 500 coins held, a rule costing 300 gets the exchange icon and one costing
				// 800 gets the unexchange icon.
				if (isExchange(coinsRuleBean.getCoins()))
				{
					exchangeImage.setImageResource(R.drawable.score_exchange_icon);
				} else
				{
					exchangeImage.setImageResource(R.drawable.score_unexchange_icon);
				}
			}

			return view;
		}

		public void updateCoins(long coins)
		{
			this.coins = coins;
		}

		private boolean isExchange(long coins)
		{
			// Equal values count as affordable. For example, 500 held against a cost of 500
			// returns true, and against 501 it returns false.
			return this.coins >= coins;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Only a RESULT_OK from the exchange detail screen updates the coin text, taken from the
		// "coins" extra. The adapter's coin copy and the coins field are not changed here.
		if(REQUEST_CODE_COINS == requestCode && RESULT_OK == resultCode)
		{
			String str = data.getStringExtra("coins");
			textB.setText(str);
		}
	}
}
