/*
 * Adapter for the detail screen. It shows a single moment copied from the manager's shared list at
 * its current index, using the text-detail layouts. It lays out the users who praised the moment
 * as icon rows of six, each icon opening that user's profile or moments.
 */
package com.zenvetix.ttx.module.moment.detail.text;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.zenvetix.ttx.R;
import com.zenvetix.ttx.module.common.CommonActivityResponseCode;
import com.zenvetix.ttx.module.moment.BasicMomentsActivity;
import com.zenvetix.ttx.module.moment.TTXMomentsCache;
import com.zenvetix.ttx.module.moment.TTXMomentsManager;
import com.zenvetix.ttx.module.moment.moments.MomentsAdapter;
import com.zenvetix.ttx.ui.LazyLoadingImageView;
import com.zenvetix.ttx.util.ActivityFlowUtil;
import com.fenvovel.ttx.data.user.UserInfo;

import java.util.ArrayList;

public class TextMomentDetailAdapter extends MomentsAdapter {

	public TextMomentDetailAdapter(BasicMomentsActivity momentsActivity, TTXMomentsCache momentsCache) {
		super(momentsActivity, momentsCache);
	}

	@Override
	protected int getListItemViewId() {
		return R.layout.moment_text_detail_item;
	}

	@Override
	protected int getCommentTextLayout() {
		return R.layout.moment_text_detail_item_comment_text;
	}

	@Override
	protected void update() {

		// Fills only once, while empty. The index is clamped to the last entry, so index 5 on a
		// three-entry list picks entry 2.
		if (combinedMoments == null || combinedMoments.size() == 0) {
			combinedMoments = new ArrayList<Object>();

			ArrayList tempList = TTXMomentsManager.getInstance().getCombinedMoments();
			if (tempList != null && tempList.size() > 0) {
				int index = TTXMomentsManager.getInstance().getIndexOfCombinedMoments();
				index = (index < tempList.size() ? index : (tempList.size() - 1));
				combinedMoments.add(tempList.get(index));
			}
		}
	}

	@Override
	protected void afterDeleteSuccess() {
		// The result code tells the calling screen that the moment was deleted from here.
		activity.setResult(CommonActivityResponseCode.RESULT_DELETE_SUCCESS_FROM_TEXT_MOMENT_DETAIL);
		activity.finish();
	}

	@Override
	protected void preparePraisePart(final View momentItemView, ArrayList<UserInfo> praisedUserList) {
		LinearLayout userIconContainer = (LinearLayout) momentItemView.findViewById(R.id.moment_praise_user_icon_container);
		// Cleared first so that rebinding the same view does not stack duplicate rows.
		userIconContainer.removeAllViews();

		LinearLayout userIconsGroup = null;
		int photoIndex = 0;

		for (int i = 0; i < praisedUserList.size(); i++) {
			// each inflated row holds six icons
			photoIndex = photoIndex % 6;
			// A new row is inflated every sixth user; with 14 users, rows start at i = 0, 6 and
			// 12, and the third row receives two icons.
			if (photoIndex == 0) {
				userIconsGroup = (LinearLayout) LayoutInflater.from(activity).inflate(R.layout.moment_text_detail_item_praise_user_icons, null);
				userIconContainer.addView(userIconsGroup);
			}

			final UserInfo userInfo = praisedUserList.get(i);
			// The icon is the row child at the position within the row and is made visible, so
			// each row layout must hold at least six children.
			LazyLoadingImageView photo = (LazyLoadingImageView) userIconsGroup.getChildAt(photoIndex);
			photo.setVisibility(View.VISIBLE);
			photo.setImage(LazyLoadingImageView.TYPE_USER_ICON, userInfo.getUserInfoBean().getPhoto());
			photo.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ActivityFlowUtil.startUserProfileOrMoments(activity, userInfo.getUserInfoBean());
				}
			});
			photoIndex++;
		}
	}
}
