/*
 * Drives the category search screen from PureMVC notifications. SHOW, sent by the startup command,
 * inflates the layout and builds the header, buttons and list from CategoryManager's current
 * category, or from the coupon categories when none is set. UPDATE_MAIN switches the list to the
 * children of a category chosen in the dropdown, UPDATE_SEQUENCE re-sorts it, and CMD_SEARCH opens
 * the keyword search. SHOW has to be handled before either update, because only SHOW creates the
 * adapter.
 */
package com.zenvetix.ttx.module.poi.search.categroy.view;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvetix.ttx.R;
import com.zenvetix.ttx.module.CommonMediator;
import com.zenvetix.ttx.module.CommonMvcActivity;
import com.zenvetix.ttx.module.category.CategoryManager;
import com.zenvetix.ttx.module.category.PoiCategory;
import com.zenvetix.ttx.module.common.CityManager;
import com.zenvetix.ttx.module.common.CommonPopupMenu;
import com.zenvetix.ttx.module.common.CommonPopupMenuItem;
import com.zenvetix.ttx.module.poi.search.categroy.SearchCategroyNotificationNames;
import com.zenvetix.ttx.util.ActivityFlowUtil;
import com.zenvetix.ttx.util.ViewUtil;

import java.util.List;
import java.util.Vector;

import org.puremvc.java.multicore.interfaces.INotification;
import com.zenvetix.ttx.module.common.CommonActivityRequestCode;

public class SearchCategroyMediator extends CommonMediator {

    /**
     * Created in initSearchCategroyView, and null until SHOW has been handled.
     */
    private SearchCategroyAdapter adapter;
    /**
     * Category that was current when the screen was built; a dropdown choice does not change it,
     * and it is restored as the current category before each keyword search.
     */
    private PoiCategory parentPoiCategory;

    public SearchCategroyMediator(CommonMvcActivity activity) {
        super(activity);
    }

    @Override
    public String[] listNotificationInterestsDelegate() {
        return new String[]{SearchCategroyNotificationNames.SHOW_SEARCH_CATEGROY_MAIN,
                SearchCategroyNotificationNames.UPDATE_SEARCH_CATEGROY_MAIN,
                SearchCategroyNotificationNames.UPDATE_SEARCH_CATEGROY_SEQUENCE,
                SearchCategroyNotificationNames.CMD_SEARCH};
    }

    @Override
    public void handleNotificationDelegate(INotification notification) {
        String notificationName = notification.getName();

        if (SearchCategroyNotificationNames.CMD_SEARCH.equals(notificationName)) {
            // List clicks and the dropdown may have changed the current category, so it is reset
            // to the one the screen opened with.
            CategoryManager.getInstance().setCurrentPoiCategory(parentPoiCategory);
            // CAPTURE_SEARCH_POI_KEYWORD must match the request code checked in
            // SearchCategroyActivity.onActivityResult.
            ActivityFlowUtil.startQuickSearch(activity, CommonActivityRequestCode.CAPTURE_SEARCH_POI_KEYWORD);
        } else if (SearchCategroyNotificationNames.SHOW_SEARCH_CATEGROY_MAIN.equals(notificationName)) {
            activity.setContentView(R.layout.poi_search_category);
            initSearchCategroyView(activity);
        } else if (SearchCategroyNotificationNames.UPDATE_SEARCH_CATEGROY_MAIN.equals(notificationName)) {
            // Set by the dropdown handler just before it sends this notification.
            PoiCategory poiCategory = CategoryManager.getInstance().getCurrentPoiCategory();

            TextView categroyLabel = (TextView) activity.findViewById(R.id.text_categroy);
            categroyLabel.setText(poiCategory.getName());

            // The list switches to the new category's children, while the search buttons keep
            // using parentPoiCategory.
            adapter.notifyDataSequenceChanged(poiCategory.getChildren());
        } else if (SearchCategroyNotificationNames.UPDATE_SEARCH_CATEGROY_SEQUENCE.equals(notificationName)) {
            adapter.notifyDataSequenceChanged();
        }
    }

    private void initSearchCategroyView(final CommonMvcActivity activity) {
        parentPoiCategory = CategoryManager.getInstance().getCurrentPoiCategory();

        final TextView textCategroy = (TextView) activity.findViewById(R.id.text_categroy);
        // With no current category the screen is in coupon mode: the header shows the coupon
        // label, the dropdown arrow is hidden, no dropdown listener is attached, and the
        // activity's intent is flagged as coupon mode.
        if (parentPoiCategory == null) {
            textCategroy.setText(activity.getText(R.string.coupon_str));
            ((ImageView) activity.findViewById(R.id.image_dropdown)).setVisibility(View.GONE);
            activity.getIntent().putExtra("extra.poi.search.categroy.iscoupon", true);
        } else {
            // The dropdown offers these top-level categories; each menu item carries its position
            // in this list, which onMenuItemSelected uses to look the category back up.
            final List<PoiCategory> categoryList = CategoryManager.getInstance().getPoiCategory();
            textCategroy.setText(parentPoiCategory.getName());

            LinearLayout buttonDropbox = (LinearLayout) activity.findViewById(R.id.button_categroy_dropbox);
            buttonDropbox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    View v = activity.findViewById(R.id.button_categroy_dropbox);
                    // Menu pop
                    ViewUtil.startPopupMenu(activity, v, new CommonPopupMenu.ICommonPopupMenuHandler() {
                        @Override
                        public void onMenuItemSelected(CommonPopupMenuItem selectedPopupMenuItem) {
                            CategoryManager.getInstance().setCurrentPoiCategory(categoryList.get(selectedPopupMenuItem.getItemIndex()));
                            SearchCategroyMediator.this.sendNotification(SearchCategroyNotificationNames.UPDATE_SEARCH_CATEGROY_MAIN);
                        }

                        @Override
                        public Vector<CommonPopupMenuItem> getMenuData(int menuId) {
                            Vector<CommonPopupMenuItem> menuItems = new Vector<CommonPopupMenuItem>();
                            for (int i = 0; i < categoryList.size(); i++) {
                                menuItems.add(new CommonPopupMenuItem(categoryList.get(i).getName(), i));
                            }
                            return menuItems;
                        }
                    });
                }
            });
            activity.getIntent().putExtra("extra.poi.search.categroy.iscoupon", false);
        }

        LinearLayout buttonSearch = (LinearLayout) activity.findViewById(R.id.button_poi_search_layout);
        buttonSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                CategoryManager.getInstance().setCurrentPoiCategory(parentPoiCategory);
                ActivityFlowUtil.startQuickSearch(activity, CommonActivityRequestCode.CAPTURE_SEARCH_POI_KEYWORD);
            }
        });

        ListView categoryListView = (ListView) activity.findViewById(R.id.categroy_list);
        // In coupon mode the list shows the coupon categories instead of a category's children.
        if (parentPoiCategory != null) {
            adapter = new SearchCategroyAdapter(activity, parentPoiCategory.getChildren());
        } else {
            adapter = new SearchCategroyAdapter(activity, CategoryManager.getInstance().getCouponCategory());
        }
        categoryListView.setAdapter(adapter);
        categoryListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The position refers to the sorted list, so the item is fetched through the
                // adapter rather than from a source list.
                PoiCategory poiCate = (PoiCategory) adapter.getItem(position);

                // The adapter sorts dynamic categories by their interested index, and the activity
                // sends UPDATE_SEARCH_CATEGROY_SEQUENCE on each resume, so a changed index takes
                // effect when this screen comes back.
                CategoryManager.getInstance().updatePoiCategoryInterestedIndex(poiCate);
                CategoryManager.getInstance().setCurrentPoiCategory(poiCate);

                // The results screen gets the current city code, and the clicked category has just
                // been made the current one.
                ActivityFlowUtil.startPoiResult(activity, CityManager.getInstance().getCityCode());

            }
        });

    }
}
