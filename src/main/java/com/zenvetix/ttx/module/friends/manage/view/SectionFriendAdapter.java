/*
 * Shows a searchable friend list, grouped into alphabetical sections by the first letter of each
 * friend's pinyin name. updateData and updateFilter store the friends or the keyword, rebuild the
 * sections through doFilter, and then notify the list to redraw. doFilter clears the base
 * adapter's sections and adds them back in sorted order. Names whose pinyin does not start with A
 * to Z go under "#". Rows are drawn by getNormalView.
 */
package com.zenvetix.ttx.module.friends.manage.view;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenvetix.ttx.R;
import com.zenvetix.ttx.module.common.view.SectionAdapter;
import com.zenvetix.ttx.ui.LazyLoadingImageView;
import com.zenvetix.ttx.util.PinyinUtil;
import com.fenvovel.ttx.data.user.UserInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public class SectionFriendAdapter extends SectionAdapter {

    protected List<UserInfo> myFriends = new ArrayList<UserInfo>();

    protected List<UserInfo> filteredList = new ArrayList<UserInfo>();

    /**
     * Kept so that updateData can re-apply the current search. It is never null after
     * updateFilter, which maps a null input to "".
     */
    private String lastKeyword = "";

    public SectionFriendAdapter() {
    }

    /**
     * The _invites argument is not read. The friend list is stored by reference, and a null list
     * leaves the adapter with no sections.
     */
    public void updateData(List<UserInfo> _friends, List<UserInfo> _invites) {
        this.myFriends = _friends;
        doFilter(lastKeyword);
        notifyDataSetChanged();
    }

    public void updateFilter(String input) {
        this.lastKeyword = input == null ? "" : input;
        doFilter(this.lastKeyword);
        notifyDataSetChanged();
    }

    protected void doFilter(String input) {
        // Clearing comes first so that sections from a previous filter do not pile up alongside
        // the rebuilt ones.
        clearData();
        filteredList = this.myFriends;
        if (this.myFriends != null) {
            if (this.myFriends.size() > 0) {
                HashMap<String, List<UserInfo>> dataMap = new HashMap<String, List<UserInfo>>();
                for (UserInfo userInfo : this.myFriends) {
                    // Group by the first pinyin letter; anything else goes under "#"
                    String pinyin = PinyinUtil.getPinyin(userInfo.getUserInfoBean().getAliasPreferred());
                    // Only friends whose name or pinyin contains the keyword are listed.
                    String alias = userInfo.getUserInfoBean().getAliasPreferred();
                    // An empty keyword keeps everyone. The alias test is case-sensitive, while the
                    // pinyin test upper-cases both sides, so "zh" matches pinyin containing "ZH"
                    // or "Zh".
                    if (input != null && input.length() > 0
                            && !(alias != null && alias.contains(input))
                            && !(pinyin != null && pinyin.toUpperCase().contains(input.toUpperCase()))) {
                        continue;
                    }
                    String keyName = null;
                    if (pinyin != null && pinyin.trim().length() > 0) {
                        // Upper-casing before the range test files a pinyin starting with "w"
                        // under "W", while a leading digit or symbol falls through to "#".
                        char firstLetter = pinyin.toUpperCase().charAt(0);
                        if (firstLetter <= 'Z' && firstLetter >= 'A') {
                            keyName = String.valueOf(firstLetter);
                        }
                    }
                    if (keyName == null) {
                        keyName = "#";
                    }
                    List<UserInfo> dataList = dataMap.get(keyName);
                    if (dataList == null) {
                        dataList = new ArrayList<UserInfo>();
                        dataMap.put(keyName, dataList);
                    }
                    dataList.add(userInfo);
                }

                List<String> sortedKeys = new ArrayList<String>(dataMap.keySet());
                // Plain string order puts "#" before "A", because '#' has a lower character code
                // than any letter, so the "#" section is listed first.
                Collections.sort(sortedKeys, new Comparator<String>() {
                    @Override
                    public int compare(String lhs, String rhs) {
                        return lhs.compareTo(rhs);
                    }
                });

                for (String key : sortedKeys) {
                    // Sections follow the sorted keys, and friends within a section keep their
                    // order from the input list.
                    addSection(key, dataMap.get(key));
                }
            }
        }
    }

    public UserInfo findUserById(long userId) {
        // doFilter points filteredList at the whole friend list, so friends hidden by the keyword
        // are still found. It returns null when no id matches.
        for (UserInfo u : filteredList) {
            if (u.getUserInfoBean().getUserId() == userId) {
                return u;
            }
        }
        return null;
    }

    @Override
    protected long idOfItem(Object item) {
        return ((UserInfo) item).getUserInfoBean().getUserId();
    }

    @Override
    protected View getNormalView(int position, View convertView, ViewGroup parent) {
        RelativeLayout v = null;
        // A section header view cannot be reused as a friend row, so a fresh row layout is
        // inflated instead.
        if (isSectionHeaderView(convertView)) {
            v = null;
        } else {
            v = (RelativeLayout) convertView;
        }
        UserInfo item = (UserInfo) getItem(position);
        boolean isNewItem = false;
        if (v == null) {
            v = (RelativeLayout) LayoutInflater.from(parent.getContext()).inflate(R.layout.friend_list_item, null);
        }
        final LazyLoadingImageView userImage = (LazyLoadingImageView) v.findViewById(R.id.friend_item_logo);
        final TextView title = (TextView) v.findViewById(R.id.friend_item_disp);
        title.setText(item.getUserInfoBean().getAliasPreferred());
        if (!isNewItem) {
            // Resetting to the default avatar before setImage keeps a reused row from showing the
            // previous friend's photo while the new one loads.
            userImage.setImageResource(R.drawable.default_avatar_icon);
        }
        userImage.setImage(LazyLoadingImageView.TYPE_USER_ICON, item.getUserInfoBean().getPhoto());
        userImage.register();
        return v;
    }

}
