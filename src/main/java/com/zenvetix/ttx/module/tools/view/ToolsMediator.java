/*
 * Drives the tools screen from facade notifications. On SHOW_TOOL_MAIN it replaces the activity's
 * layout and sets the title. It then wires each tool icon to log an event and launch its tool
 * through ActivityFlowUtil, and routes the tell_me_you_want row back through the facade as
 * CMD_GO_COLLECT_NEED. Both SHOW_TOOL_MAIN and UPDATE_ADVERTISEMENT end by refreshing the banner,
 * so the banner container must already be in the layout when UPDATE_ADVERTISEMENT arrives.
 */
package com.zenvetix.ttx.module.tools.view;

import android.view.View;
import android.widget.LinearLayout;

import com.zenvetix.ttx.R;
import com.zenvetix.ttx.module.CommonMediator;
import com.zenvetix.ttx.module.CommonMvcActivity;
import com.zenvetix.ttx.module.adv.AdvManager;
import com.zenvetix.ttx.util.ActivityFlowUtil;
import com.zenvetix.ttx.util.ViewUtil;
import com.fenvovel.ttx.log.ClientLogger;

import org.puremvc.java.multicore.interfaces.INotification;

public class ToolsMediator extends CommonMediator {

	static final int TITLE_INDEX_POI = 0;
	static final int TITLE_INDEX_COUPON = 1;
	static final int TITLE_INDEX_TOOL = 2;
	static final int TITLE_INDEX_ACTIVITY = 3;

	public ToolsMediator(CommonMvcActivity activity) {
		super(activity);
	}

	@Override
	public String[] listNotificationInterestsDelegate() {
		return new String[] { "SHOW_TOOL_MAIN",
				"CMD_GO_COUPON", "CMD_GO_FAV_POI",
				"CMD_GO_SETTING",
				"UPDATE_ADVERTISEMENT" };
	}

	@Override
	public void handleNotificationDelegate(INotification iNotification) {
		String notificationName = iNotification.getName();

		if ("SHOW_TOOL_MAIN".equals(notificationName)) {
			// The flag is cleared and the layout set before any findViewById below, because every
			// lookup depends on the tools layout being the content view.
			activity.isAddTitleDropdown = false;
			activity.setContentView(R.layout.tools);
			// update title
			ViewUtil.setScreenTitle(activity, R.string.home_quick_search);
			
			//update toilet
			View toilet = activity.findViewById(R.id.tool_icon_toilet);
			toilet.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					ClientLogger.logEvent(
							"EVENT_TOILET", getActivity());
					ActivityFlowUtil.startToolToilet(activity);
				}
			});
			
			//update atm
			View atm = activity.findViewById(R.id.tool_icon_atm);
			atm.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					ClientLogger.logEvent(
							"EVENT_ATM", getActivity());
					ActivityFlowUtil.startToolBank(activity);
				}
			});
			
			//update transit
			View transit = activity.findViewById(R.id.tool_icon_bus);
			transit.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					// Transit is the one tool that logs two events per click.
					ClientLogger.logEvent(
							"EVENT_TRANSIT", getActivity());
					ClientLogger.logEvent(
							"EVENT_23_STATION_LIST", getActivity());
					ActivityFlowUtil.startToolTransit(activity);						
				}
			});
			
			//update expressshop
			View expressshop = activity.findViewById(R.id.tool_icon_expressshop);
			expressshop.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					ClientLogger.logEvent(
							"EVENT_EXPRESSSHOP", getActivity());
					ActivityFlowUtil.startToolExpressShop(activity);
				}
			});
			
			//update wifi
			View wifi = activity.findViewById(R.id.tool_icon_wifi);
			wifi.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					ClientLogger.logEvent(
							"EVENT_WIFI", getActivity());
					ActivityFlowUtil.startToolWiFi(activity);						
				}
			});
			
			//update gas_station
			View gas_station = activity.findViewById(R.id.tool_icon_gasstation);
			gas_station.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					ClientLogger.logEvent(
							"EVENT_GAS_STATION", getActivity());
					ActivityFlowUtil.startToolGasStation(activity);						
				}
			});
			
			//update pharmacy
			View pharmacy = activity.findViewById(R.id.tool_icon_pharmacy);
			pharmacy.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					ClientLogger.logEvent(
							"EVENT_PHARMACY", getActivity());
					ActivityFlowUtil.startToolPharmacy(activity);						
				}
			});
			
			//update tell me you want
			LinearLayout collectNeed = (LinearLayout) findViewById(R.id.tell_me_you_want);
			collectNeed.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					ClientLogger.logEvent(
							"EVENT_OTHER_TOOLS_WANT",
							activity);
					// Unlike the icons, this row does not start a screen directly; it passes the
					// activity as the notification body, the form the commands in this package
					// cast back to Activity.
					getFacade().sendNotification(
							"CMD_GO_COLLECT_NEED", activity);
				}
			});
			
			// update advertisement
			updateAdvertisement();
		} else if ("UPDATE_ADVERTISEMENT".equals(notificationName)) {
			updateAdvertisement();
		}
	}

	/**
	 * Fills the common_adv_container view with the banner for slot BN03. It looks the container up
	 * on each call, so it works for both notifications as long as the tools layout is showing.
	 */
	private void updateAdvertisement() {
		AdvManager.getInstance().setupBannerImageView(activity,
				activity.findViewById(R.id.common_adv_container),
				"BN03", 0);
	}
}
