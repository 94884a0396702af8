/*
 * Lists users who match a keyword from the launching intent, loading them from the friend service
 * one page of ITEM_PER_PAGE rows at a time. onCreate builds the list and asks SearchDelegate for
 * the first page. The delegate picks an email or name search, and its callbacks update hasMore and
 * startIndex and post every view change through runOnUiThread. isLoadMoreDone holds back a new
 * page request until the previous reply has arrived. Further pages come from tapping the footer
 * row, or from scrolling to the end when auto load is enabled in preferences.
 */
package com.zenvetix.ttx.module.friends.search;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvetix.ttx.R;
import com.zenvetix.ttx.module.CommonActivity;
import com.zenvetix.ttx.module.friends.search.view.SuggestionAdapter;
import com.zenvetix.ttx.util.ActivityFlowUtil;
import com.zenvetix.ttx.util.PreferenceUtil;
import com.zenvetix.ttx.util.ViewUtil;
import com.fenvovel.ttx.data.user.UserInfo;
import com.fenvovel.ttx.network.request.ITNHttpRequest;
import com.fenvovel.ttx.serviceproxy.DefaultServiceProxyFactory;
import com.fenvovel.ttx.serviceproxy.IErrorMessage;
import com.fenvovel.ttx.serviceproxy.IFriendProxy;

import java.util.ArrayList;
import java.util.List;

public class SearchFriendActivity extends CommonActivity {
	/**
	 * False until the first reply arrives, so no extra page can be asked for while the first
	 * search is pending; it is cleared again just before each further request.
	 */
	private boolean isLoadMoreDone = false;
	/**
	 * Shared with the delegate: sent as the start index of the next request, and raised by one
	 * (not by ITEM_PER_PAGE) after each full page.
	 */
	private int startIndex = 0;
	/**
	 * Page size sent with every request; a reply with at least this many rows means more pages may
	 * follow.
	 */
	public static final int ITEM_PER_PAGE = 20;
	private SearchDelegate delegate;

	private String keyword;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.user_search_list_screen);
		findViewById(R.id.common_back).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(final View v) {
						SearchFriendActivity.this.finish();
					}
				});

		((TextView) this.findViewById(R.id.common_title_name_id))
				.setText(R.string.title_search_result);

		ListView list = (ListView) this.findViewById(R.id.search_user_list);
		final SuggestionAdapter adapter = new SuggestionAdapter();
		list.setAdapter(adapter);

		this.delegate = new SearchDelegate();

		Log.d("TTX", "SearchFriendActivity got intent " + getIntent().getExtras().toString());

		// do query
		if (this.getIntent().getExtras().containsKey("extra.keyword")) {
			// A missing keyword becomes an empty string, and the search still runs.
			keyword = this.getIntent().getExtras().getString("extra.keyword").trim();
		} else {
			keyword = "";
		}

		// The progress area stays visible until the delegate reports a result, an error or a
		// cancel.
		this.findViewById(R.id.refresh_info_area).setVisibility(View.VISIBLE);
		delegate.doSearch(keyword, 0);
		
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int position,
					long arg3) {
				// A null item is treated as the load-more footer row.
				UserInfo userInfo = (UserInfo) adapter.getItem(position);
				if (userInfo != null) {
					// do opening profile feed
					ActivityFlowUtil.startProfileFeed(
							SearchFriendActivity.this, userInfo.getUserInfoBean());

				} else {
					// Only one page request at a time: the flag is cleared here and set again by
					// onGotSearchUserList, and the request goes out only if the row has a
					// more_progress view.
					if (isLoadMoreDone) {
						isLoadMoreDone = false;

						if (view != null) {
							View v = view.findViewById(R.id.more_progress);
							if (v != null) {
								v.setVisibility(View.VISIBLE);
								
								// do loading here
								delegate.doSearch(keyword, startIndex);
							}
						}
					}
				}

			}

		});

		list.setOnScrollListener(new AbsListView.OnScrollListener() {
			// Last value of firstVisibleItem + visibleItemCount, so repeated onScroll calls over
			// the same visible range do nothing.
			private int lastCount;

			@Override
			public void onScrollStateChanged(final AbsListView view,
					final int scrollState) {

			}

			@Override
			public void onScroll(final AbsListView view,
					final int firstVisibleItem, final int visibleItemCount,
					final int totalItemCount) {

				int count = firstVisibleItem + visibleItemCount;
				if (count != this.lastCount) {
					// it is scrolling action
					this.lastCount = count;

					// The last row is on screen once the visible range reaches the total. For
					// example, first 15 and visible 6 with total 21 gives 21 >= 21. Nothing
					// happens once hasMore is false.
					if (count >= totalItemCount && delegate.isHasMore()) {
						int childCount = view.getChildCount();
						View lastItem = view.getChildAt(childCount - 1);
						View moreView = lastItem
								.findViewById(R.id.info_view_more);

						if (moreView != null) {
							moreView.setVisibility(View.VISIBLE);

							View v = moreView.findViewById(R.id.more_progress);
							v.setVisibility(View.VISIBLE);
							
							// With auto load, reaching the end fetches the next page at once;
							// without it, the spinner is hidden again while no load is pending,
							// leaving the footer to be tapped.
							if (PreferenceUtil.isAutoLoadMoreEnabled(SearchFriendActivity.this)) {
								if (isLoadMoreDone) {
									isLoadMoreDone = false;
									delegate.doSearch(keyword, startIndex);
								}
							} else {
								if (isLoadMoreDone) {
									v.setVisibility(View.GONE);
								}
							}
						}
					}
				}
			}
		});
	}

	/**
	 * Callbacks may arrive off the UI thread, so view changes are posted. Any error, including an
	 * empty first page, replaces the list with the no-result view.
	 */
	private void notifySearchError(String errorMessage) {
		final String _message = errorMessage;
		this.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(SearchFriendActivity.this, _message, Toast.LENGTH_SHORT).show();
				
				ListView list = (ListView)findViewById(R.id.search_user_list);
				list.setVisibility(View.GONE);
				findViewById(R.id.search_no_result_parent).setVisibility(View.VISIBLE);
			}
		});
	}
	/**
	 * Resolves a string resource and shows it through the String overload.
	 */
	private void notifySearchError(int errorId) {
		this.notifySearchError(this.getResources().getString(errorId));
	}
	/**
	 * The posted runnable reads hasMore when it runs, so hasMore must be set before this is
	 * called.
	 */
	private void updateAdapterWithData(List<UserInfo> searchList) {
		final List<UserInfo> _searchList = searchList;
		this.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				ListView list = (ListView)findViewById(R.id.search_user_list);
				SuggestionAdapter adapter = (SuggestionAdapter)list.getAdapter();
				adapter.updateSuggestionList(_searchList, delegate.isHasMore());
			}
		});
		
	}

	/**
	 * Sends search requests and receives their callbacks; hasMore records whether the last page
	 * was full.
	 */
	class SearchDelegate implements IFriendProxy.ISearchUserCallback {
		private boolean hasMore = false;
		public boolean isHasMore() {
			return this.hasMore;
		}
		
		public void doSearch(String keyword, int startIndex) {
			IFriendProxy proxy = DefaultServiceProxyFactory
					.getInstance().createFriendProxy();

			// A keyword containing '@' goes to the email search, any other to the name search;
			// both ask for ITEM_PER_PAGE rows from the given start index.
			ITNHttpRequest request = (keyword.indexOf("@") != -1) ? proxy
					.createSearchByEmailRequest(keyword, startIndex, ITEM_PER_PAGE) : proxy
					.createSearchByNameRequest(keyword, startIndex, ITEM_PER_PAGE);

			proxy.sendRequest(request, this);
		}
		
		@Override
		public void onTransactionFinish(final String id) {
			// Results are expected through onGotSearchUserList; this callback throws if it is ever
			// invoked.
			throw new RuntimeException("onGotSearchUserList should be invoked.");
		}

		@Override
		public void onTransactionStart(final String id) {
		}

		@Override
		public void onTransactionError(final String id,
				final IErrorMessage error) {

			// Hides progress and shows a network toast; notifySearchError then shows the failure
			// text and swaps in the no-result view.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					SearchFriendActivity.this.findViewById(R.id.refresh_info_area).setVisibility(View.GONE);
					ViewUtil.showToastMessage(SearchFriendActivity.this, R.string.network_error);
				}
			});
			notifySearchError(R.string.error_search_user_fail);
		}

		@Override
		public void onTransactionCancel(final String id) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					SearchFriendActivity.this.findViewById(R.id.refresh_info_area).setVisibility(View.GONE);
				}
			});
		}

		@Override
		public void onProgressUpdate(final String id, final int progress) {
		}

		@Override
		public void onNetworkError(final String id, final IErrorMessage err) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					SearchFriendActivity.this.findViewById(R.id.refresh_info_area).setVisibility(View.GONE);
					ViewUtil.showToastMessage(SearchFriendActivity.this, R.string.network_error);
				}
			});
			// The no-result toast text is built by parseNetworkErrorMessage from the received
			// error.
			notifySearchError(parseNetworkErrorMessage(err));
		}

		@Override
		public void onGotSearchUserList(final String transactionId,
				final List<UserInfo> userlist) {

			// Lets the footer tap and scroll handlers request the next page again.
			isLoadMoreDone = true;
			if (userlist == null || userlist.size() == 0) {
				// An empty first page means no match at all, and it is shown as an error.
				if (startIndex == 0) {
					notifySearchError(R.string.error_search_user_nomatch);
				} else {
					// An empty later page only ends paging; the rows already shown stay.
					this.hasMore = false;
					updateAdapterWithData(new ArrayList<UserInfo>());
				}
			} else {
				// A full page of 20 rows sets hasMore and advances startIndex by one; a shorter
				// page, say 12 rows, ends paging.
				if (userlist.size() >= ITEM_PER_PAGE) {
					this.hasMore = true;
					startIndex += 1;
				} else {
					this.hasMore = false;
				}

				updateAdapterWithData(userlist);
			}	
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					SearchFriendActivity.this.findViewById(R.id.refresh_info_area).setVisibility(View.GONE);
				}
				
			});
		}
	}
}
