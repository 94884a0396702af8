/*
 * Removes a coupon chosen from a list context menu, then refreshes the screen. The activity
 * supplies its facade name and facade class. On every resume, and after a removal succeeds, it
 * sends the update notification, which the mediator handles by refreshing both lists. On destroy
 * it calls the favourites manager's batch call.
 */
package com.zenvetix.ttx.module.mycoupon;

import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.zenvetix.ttx.app.ActivityNames;
import com.zenvetix.ttx.module.CommonMvcActivity;
import com.zenvetix.ttx.module.common.FavCouponManager;
import com.fenvovel.ttx.data.protocol.beans.CouponInstBean;

import java.util.List;

public class MyCouponActivity extends CommonMvcActivity {

    /**
     * Menu item id that the context menu handler treats as delete; any other id is consumed
     * without doing anything.
     */
    public static final int CONTEXT_MENU_DELETE = 0;

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        ContextMenu.ContextMenuInfo menuInfo = item.getMenuInfo();
        if (menuInfo instanceof AdapterView.AdapterContextMenuInfo) {
            AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
            // The adapter is reached through the row's parent ListView, so only rows whose direct
            // parent is a ListView are handled; anything else falls through to the superclass.
            ViewParent viewParent = info.targetView.getParent();
            if (viewParent instanceof ListView) {
                ListView listView = (ListView) viewParent;
                ListAdapter listAdapter = listView.getAdapter();
                Object object = listAdapter.getItem(info.position);
                if (object instanceof CouponInstBean) {
                    final CouponInstBean couponInst = (CouponInstBean) object;
                    switch (item.getItemId()) {
                        case CONTEXT_MENU_DELETE:
                            FavCouponManager.getInstance().dislike(couponInst, new FavCouponManager.IFavCouponCallback() {
                                @Override
                                public void success(List<CouponInstBean> couponInstBeanList) {
                                    // The refresh runs only on success; fail leaves both lists as
                                    // they are.
                                    update();
                                }

                                @Override
                                public void fail() {

                                }
                            });
                            break;
                    }
                    // Returns true for any coupon row, even when the item id matched no case.
                    return true;
                }
            }
        }

        return super.onContextItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        update();
    }

    /**
     * Exceptions from sending the notification are caught and printed rather than passed to the
     * caller.
     */
    private void update() {
        try {
            getFacadeInstance().sendNotification("UPDATE_CURRENT_COUPON");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected String getFacadeName() {
        return ActivityNames.MY_COUPON;
    }

    @Override
    protected Class getFacadeClass() {
        return MyCouponFacade.class;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        FavCouponManager.getInstance().batchDislike();
    }
}
