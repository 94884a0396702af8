/*
 * Renders a user's moments list as a variant of the shared moments adapter. It reports every local
 * moment as invalid, leaves date and praise/comment preparation empty, and lays out a caption plus
 * one of four fixed photo grids. update() takes the base list, cuts a stranger's list to ten
 * entries with paging off, then walks it once, using the running currentYear/Month/Day fields
 * through isSameAsPreDate to mark which positions start a new calendar day. prepareDateDesc reads
 * that per-position result, so it depends on update() having run for the current list. Tapping a
 * moment stores its index and this cache on the moments manager singleton, then opens the detail
 * screen.
 */
package com.zenvetix.ttx.module.moment.profilemoments;

import android.content.res.Resources;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.TextView;

import com.zenvetix.ttx.R;
import com.zenvetix.ttx.module.moment.BasicMomentsActivity;
import com.zenvetix.ttx.module.moment.TTXLocalMoment;
import com.zenvetix.ttx.module.moment.TTXLocalMomentImage;
import com.zenvetix.ttx.module.moment.TTXMomentsCache;
import com.zenvetix.ttx.module.moment.TTXMomentsManager;
import com.zenvetix.ttx.module.moment.moments.MomentsAdapter;
import com.zenvetix.ttx.util.ActivityFlowUtil;
import com.fenvovel.ttx.data.feed.FeedRecord;
import com.fenvovel.ttx.data.protocol.beans.FeedBean;
import com.fenvovel.ttx.log.ClientLogger;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import com.zenvetix.ttx.module.common.CommonActivityRequestCode;

public class ProfileMomentsAdapter extends MomentsAdapter {

    /**
     * One MomentTimeDesc per entry of combinedMoments, in the same order, rebuilt on every
     * update(); prepareDateDesc indexes it by adapter position.
     */
    ArrayList<MomentTimeDesc> firstMomentFlagList;

    /**
     * Day of month (1 to 31) of the last feed record checked by isSameAsPreDate; reset to 0 at the
     * start of each update() pass.
     */
    int currentDay;

    /**
     * Month as 1 to 12, already shifted from Calendar's zero-based value.
     */
    int currentMonth;

    int currentYear;

    /**
     * isStranger is an inherited field; update() reads it to decide whether to cap the list at
     * ten.
     */
    public ProfileMomentsAdapter(BasicMomentsActivity activity, TTXMomentsCache momentsCache, boolean isStranger) {
        super(activity, momentsCache);
        this.isStranger=isStranger;
    }

    @Override
    protected boolean isValidLocalMoment(TTXLocalMoment localMoment) {
        // Every local moment is rejected, whatever its content.
        return false;
    }

    /**
     * Intentionally empty for this list; day labels are drawn by prepareDateDesc from the groups
     * built in update().
     */
    protected void prepareDate(View momentItemView, long time, boolean showDelete, boolean showAction,
                               final long feedId, final Object moment) {

    }

    protected void preparePraiseAndComment(View momentItemView, FeedRecord feedRecord, TTXLocalMoment localMoment) {

    }

    /**
     * With images, the caption goes into the text view inside the picture container and the
     * standalone text view is hidden; without images, the standalone view holds the text and the
     * picture container is hidden. Either way the visible view gets the click listener.
     */
    protected void prepareMomentText(View momentItemView, String text, boolean hasImage, final Object moment) {
        View textView = momentItemView.findViewById(R.id.moment_text_single);
        View picContainer = momentItemView.findViewById(R.id.moment_pic_container);
        TextView tv;
        if (hasImage) {
            textView.setVisibility(View.GONE);
            picContainer.setVisibility(View.VISIBLE);
            tv = (TextView) momentItemView.findViewById(R.id.moment_text_in_pic);

            picContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The moment is found by reference identity, not equals(); if it is not in the
                    // manager's list, the stored index keeps its old value.
                    ArrayList list = TTXMomentsManager.getInstance().getCombinedMoments();
                    for (int i = 0; i < list.size(); i++) {
                        if (list.get(i) == moment) {
                            TTXMomentsManager.getInstance().setIndexOfCombinedMoments(i);
                            break;
                        }
                    }

                    ClientLogger.logEvent("EVENT_PROFILE_MOMENT_CLICK_MOMENT", activity);
                    // The index and this cache are set on the singleton before the detail activity
                    // starts, and the request code sends its result back to the hosting activity.
                    TTXMomentsManager.getInstance().setCurrentMomentsCache(momentsCache);
                    ActivityFlowUtil.startProfileMomentDetail(activity, CommonActivityRequestCode.REQUEST_CODE_MOMENT_DETAIL);
                }
            });
        } else {
            textView.setVisibility(View.VISIBLE);
            picContainer.setVisibility(View.GONE);
            tv = (TextView) textView;

            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ArrayList list = TTXMomentsManager.getInstance().getCombinedMoments();
                    for (int i = 0; i < list.size(); i++) {
                        if (list.get(i) == moment) {
                            TTXMomentsManager.getInstance().setIndexOfCombinedMoments(i);
                            break;
                        }
                    }

                    ClientLogger.logEvent("EVENT_PROFILE_MOMENT_CLICK_MOMENT", activity);
                    TTXMomentsManager.getInstance().setCurrentMomentsCache(momentsCache);
                    ActivityFlowUtil.startProfileMomentDetail(activity, CommonActivityRequestCode.REQUEST_CODE_MOMENT_DETAIL);
                }
            });
        }

        // Null or empty text hides the caption view. For a moment with no images, that view is the
        // clickable one, so a blank text-only moment shows nothing to tap.
        if (text != null&& text.length() > 0) {
            tv.setVisibility(View.VISIBLE);
            tv.setText(text);
        } else {
            tv.setVisibility(View.GONE);
        }
    }

    /**
     * No photos: only the outer container is hidden; the four grid containers keep whatever
     * visibility they had.
     */
    protected void prepareMomentPics0(View momentItemView) {
        momentItemView.findViewById(R.id.moment_pic_container).setVisibility(View.GONE);
    }

    /**
     * One-photo grid: the outer container and grid 1 are shown, the others hidden. The URL comes
     * from the feed's photo list when a feed is given, otherwise from the local moment's first
     * image id, so that list must have at least one entry.
     */
    protected void prepareMomentPics1(View momentItemView, FeedBean feed, TTXLocalMoment localMoment) {
        momentItemView.findViewById(R.id.moment_pic_container).setVisibility(View.VISIBLE);

        momentItemView.findViewById(R.id.moment_pic_container_1).setVisibility(View.VISIBLE);
        momentItemView.findViewById(R.id.moment_pic_container_2).setVisibility(View.GONE);
        momentItemView.findViewById(R.id.moment_pic_container_3).setVisibility(View.GONE);
        momentItemView.findViewById(R.id.moment_pic_container_4).setVisibility(View.GONE);

        String url;
        if (feed != null) {
            url = feed.getPhotos().get(0);
        } else {
            url = localMoment.getImageList().get(0).getImageId();
        }
        final View pic_1_1 = momentItemView.findViewById(R.id.moment_pic_1_1);
        prepareMomentPic(pic_1_1, url);
    }

    protected void prepareMomentPics2(View momentItemView, FeedBean feed, TTXLocalMoment localMoment) {
        momentItemView.findViewById(R.id.moment_pic_container).setVisibility(View.VISIBLE);

        momentItemView.findViewById(R.id.moment_pic_container_1).setVisibility(View.GONE);
        momentItemView.findViewById(R.id.moment_pic_container_2).setVisibility(View.VISIBLE);
        momentItemView.findViewById(R.id.moment_pic_container_3).setVisibility(View.GONE);
        momentItemView.findViewById(R.id.moment_pic_container_4).setVisibility(View.GONE);

        View pic_2_1 = null;
        View pic_2_2 = null;

        String url;
        // Index i maps to the view with the same position in the grid; both source lists must hold
        // at least two entries or get(i) throws.
        for (int i = 0; i < 2; i++) {
            if (feed != null) {
                url = feed.getPhotos().get(i);
            } else {
                url = localMoment.getImageList().get(i).getImageId();
            }

            switch (i) {
                case 0:
                    pic_2_1 = momentItemView.findViewById(R.id.moment_pic_2_1);
                    prepareMomentPic(pic_2_1, url);
                    break;

                case 1:
                    pic_2_2 = momentItemView.findViewById(R.id.moment_pic_2_2);
                    prepareMomentPic(pic_2_2, url);
                    break;

            }
        }
    }

    protected void prepareMomentPics3(View momentItemView, FeedBean feed, TTXLocalMoment localMoment) {
        momentItemView.findViewById(R.id.moment_pic_container).setVisibility(View.VISIBLE);

        momentItemView.findViewById(R.id.moment_pic_container_1).setVisibility(View.GONE);
        momentItemView.findViewById(R.id.moment_pic_container_2).setVisibility(View.GONE);
        momentItemView.findViewById(R.id.moment_pic_container_3).setVisibility(View.VISIBLE);
        momentItemView.findViewById(R.id.moment_pic_container_4).setVisibility(View.GONE);

        View pic_3_1 = null;
        View pic_3_2 = null;
        View pic_3_3 = null;

        String url;
        // Same pattern for three photos: i = 0, 1, 2 fill moment_pic_3_1, 3_2, 3_3 in order.
        for (int i = 0; i < 3; i++) {
            if (feed != null) {
                url = feed.getPhotos().get(i);
            } else {
                url = localMoment.getImageList().get(i).getImageId();
            }

            switch (i) {
                case 0:
                    pic_3_1 = momentItemView.findViewById(R.id.moment_pic_3_1);
                    prepareMomentPic(pic_3_1, url);
                    break;

                case 1:
                    pic_3_2 = momentItemView.findViewById(R.id.moment_pic_3_2);
                    prepareMomentPic(pic_3_2, url);
                    break;

                case 2:
                    pic_3_3 = momentItemView.findViewById(R.id.moment_pic_3_3);
                    prepareMomentPic(pic_3_3, url);
                    break;
            }
        }
    }

    protected void prepareMomentPics4(View momentItemView, FeedBean feed, TTXLocalMoment localMoment) {
        momentItemView.findViewById(R.id.moment_pic_container).setVisibility(View.VISIBLE);

        momentItemView.findViewById(R.id.moment_pic_container_1).setVisibility(View.GONE);
        momentItemView.findViewById(R.id.moment_pic_container_2).setVisibility(View.GONE);
        momentItemView.findViewById(R.id.moment_pic_container_3).setVisibility(View.GONE);
        momentItemView.findViewById(R.id.moment_pic_container_4).setVisibility(View.VISIBLE);

        View pic_4_1 = null;
        View pic_4_2 = null;
        View pic_4_3 = null;
        View pic_4_4 = null;

        String url;
        // Four photos fill the 2x2-named views 4_1 to 4_4; a feed or local moment with fewer than
        // four images throws IndexOutOfBoundsException here.
        for (int i = 0; i < 4; i++) {
            if (feed != null) {
                url = feed.getPhotos().get(i);
            } else {
                url = localMoment.getImageList().get(i).getImageId();
            }

            switch (i) {
                case 0:
                    pic_4_1 = momentItemView.findViewById(R.id.moment_pic_4_1);
                    prepareMomentPic(pic_4_1, url);
                    break;

                case 1:
                    pic_4_2 = momentItemView.findViewById(R.id.moment_pic_4_2);
                    prepareMomentPic(pic_4_2, url);
                    break;

                case 2:
                    pic_4_3 = momentItemView.findViewById(R.id.moment_pic_4_3);
                    prepareMomentPic(pic_4_3, url);
                    break;

                case 3:
                    pic_4_4 = momentItemView.findViewById(R.id.moment_pic_4_4);
                    prepareMomentPic(pic_4_4, url);
                    break;
            }
        }
    }

    @Override
    protected void update() {
        // The base update runs first; the trimming and day grouping below work on combinedMoments
        // as it leaves it.
        super.update();
        // A stranger's profile only shows the first 10 moments and never loads more
        if(isStranger){
            // Drops entries from the tail until ten remain, e.g. 14 entries lose indices 13 down
            // to 10. The trimmed list is pushed back to the manager so indices used by the click
            // handlers match visible positions.
            while (combinedMoments.size() > 10) {
                combinedMoments.remove(combinedMoments.size() - 1);
            }
            TTXMomentsManager.getInstance().setCombinedMoments(combinedMoments);
            hasMore = false;
        }
        // Zeroing the running date guarantees the first feed record counts as a new day, since
        // DAY_OF_MONTH is never 0.
        firstMomentFlagList = new ArrayList();
        currentYear = 0;
        currentMonth = 0;
        currentDay = 0;
        for (int i = 0; i < combinedMoments.size(); i++) {
            boolean isFirst = false;
            long timeInMillis = 0l;
            // Only FeedRecord entries are dated. Other entries get isFirst false and time 0, and
            // do not move the running date, so the next record is compared with the last feed
            // record's day.
            if (combinedMoments.get(i) instanceof FeedRecord) {
                FeedRecord record = (FeedRecord) combinedMoments.get(i);
                timeInMillis = record.getFeed().getFeedBean().getCreateTime();
                if (!isSameAsPreDate(timeInMillis)) {
                    isFirst = true;
                }
            }

            // Month and day are the running values, so a non-record entry before any record gets 0
            // and 0. Example: records on March 5, March 5, March 4 give headers true, false, true
            // with month/day 3/5, 3/5, 3/4.
            MomentTimeDesc timeDesc = new MomentTimeDesc(isFirst, currentMonth, currentDay, timeInMillis);
            firstMomentFlagList.add(timeDesc);
        }
    }

    /**
     * Label data for one list position: whether it heads a day group, and how that header should
     * read.
     */
    private class MomentTimeDesc {
        boolean isHeader;
        boolean isToday;
        boolean isYesterday;
        int month;
        int day;

        private boolean isToday(long momentTime) {
            return DateUtils.isToday(momentTime);
        }

        private boolean isYesterday(long momentTime){
        	// Shifting forward one fixed 24-hour span turns "was yesterday" into "is today", e.g.
        	// 09:00 yesterday becomes 09:00 today and DateUtils.isToday returns true.
        	momentTime+=24*60*60*1000;
        	return DateUtils.isToday(momentTime);
        }

        /**
         * Today and yesterday are only computed for headers; non-headers keep both false because
         * their labels are hidden.
         */
        MomentTimeDesc(boolean isHeader_, int month, int day, long timeInMillis) {
            this.isHeader = isHeader_;
            this.month = month;
            this.day = day;
            if (isHeader_) {
                isToday = isToday(timeInMillis);
                isYesterday = isYesterday(timeInMillis);
            }
        }
    }

    /**
     * Has a side effect: on a mismatch it updates the running date fields, so it must be called
     * once per record in list order. It uses the default time zone through Calendar.getInstance().
     */
    private boolean isSameAsPreDate(long timeInMillis) {
        boolean result = true;
        Calendar cal = Calendar.getInstance();
        cal.setTime(new Date(timeInMillis));
        int year = cal.get(Calendar.YEAR);
        int month = cal.get(Calendar.MONTH) + 1;
        int date = cal.get(Calendar.DAY_OF_MONTH);

        // Any of day, month or year differing counts as a new day, so the same day and month in
        // different years are still split.
        if (date != currentDay || month != currentMonth ||  year != currentYear) {
            currentDay = date;
            currentMonth = month;
            currentYear = year;
            result = false;
        }

        return result;
    }

    protected int getListItemViewId(){
        return R.layout.moment_profile_list_item;
    }

    protected void prepareDateDesc(View v, int position) {

        // A position at or past the list length leaves both date views as they are.
        int len = firstMomentFlagList.size();
        if (position < len) {

        	MomentTimeDesc desc = firstMomentFlagList.get(position);
            final TextView tv_date_prefix = (TextView) v.findViewById(R.id.moment_date_prefix);
            final TextView tv_date = (TextView) v.findViewById(R.id.moment_date);

            if (desc.isHeader) {
                // Today takes priority over yesterday. Both hide the month prefix and show only
                // the localized word.
                if(desc.isToday){
                	tv_date_prefix.setVisibility(View.GONE);
                	tv_date.setVisibility(View.VISIBLE);
                	tv_date.setText(R.string.today);
                }else if (desc.isYesterday) {
                	tv_date_prefix.setVisibility(View.GONE);
                	tv_date.setVisibility(View.VISIBLE);
                	tv_date.setText(R.string.yesterday);
                }else {
                    // Older dates show the month number followed by the localized month suffix in
                    // the prefix, and the bare day number in the main view, e.g. month 3 and day 4
                    // give "3" plus the suffix and "4".
                    tv_date_prefix.setVisibility(View.VISIBLE);
                    tv_date.setVisibility(View.VISIBLE);
                    Resources resource = activity.getResources();
                    String monthStr = resource.getString(R.string.common_time_month);
                    tv_date_prefix.setText(desc.month + monthStr);
                    tv_date.setText("" + desc.day);
                }
            } else {
                // Later moments of the same day hide both date views, so only the first moment of
                // each day carries a date.
                tv_date_prefix.setVisibility(View.GONE);
                tv_date.setVisibility(View.GONE);
            }
        }
    }

}
