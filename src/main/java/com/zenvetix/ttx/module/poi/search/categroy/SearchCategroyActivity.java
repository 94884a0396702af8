/*
 * Hosts the category search screen: it gives the common base activity its facade name and class,
 * then forwards each resume and the search menu item to that facade as notifications. The hardware
 * search key opens the quick keyword search directly. A keyword returned from that search starts a
 * keyword search in the current city through ActivityFlowUtil.
 */
package com.zenvetix.ttx.module.poi.search.categroy;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;

import com.zenvetix.ttx.R;
import com.zenvetix.ttx.app.ActivityNames;
import com.zenvetix.ttx.module.CommonMvcActivity;
import com.zenvetix.ttx.module.common.CityManager;
import com.zenvetix.ttx.util.ActivityFlowUtil;
import com.zenvetix.ttx.module.common.CommonActivityRequestCode;

public class SearchCategroyActivity extends CommonMvcActivity {

	private static final int MENU_ID_OFFSET_SEARCH = 1;

	@Override
	protected String getFacadeName() {
		return ActivityNames.SEARCH_CATEGROY;
	}

	@Override
	protected Class getFacadeClass() {
		return SearchCategroyFacade.class;
	}

	@Override
	public boolean onKeyDown(final int keyCode, final KeyEvent event) {
		boolean result;

		if (keyCode == KeyEvent.KEYCODE_SEARCH) {
			// CAPTURE_SEARCH_POI_KEYWORD must match the request code handled in onActivityResult, or the keyword
			// result is ignored.
			ActivityFlowUtil.startQuickSearch(this, CommonActivityRequestCode.CAPTURE_SEARCH_POI_KEYWORD);

			// Returning true consumes the key, so the base class does not also handle it.
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}

		return result;
	}

	@Override
	protected void onResume() {
		super.onResume();

		try {
			// Each resume re-sorts the category list, because interest counts can change while
			// another screen is in front; an exception from the facade is printed and swallowed so
			// the resume still completes.
			getFacadeInstance().sendNotification(
					SearchCategroyNotificationNames.UPDATE_SEARCH_CATEGROY_SEQUENCE);
		} catch (final Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected boolean createOptionsMenu(final Menu menu) {
		// Only id 201 is handled in optionsItemSelected below; ids 101 and 100 fall through to the
		// base class there.
		menu.add(Menu.NONE, 201, Menu.NONE,
				R.string.search_poi_menu);
		menu.add(Menu.NONE, 101, Menu.NONE,
				R.string.setting);
		menu.add(Menu.NONE, 100, Menu.NONE,
				R.string.exit);

		return true;
	}

	@Override
	protected boolean optionsItemSelected(final MenuItem item) {
		boolean result = true;
		final int id = item.getItemId();
		switch (id) {
		case 201:
			getFacadeInstance().sendNotification(
					SearchCategroyNotificationNames.CMD_SEARCH);
			break;
		default:
			result = super.optionsItemSelected(item);
			break;
		}

		return result;
	}

	@Override
	protected void onActivityResult(final int requestCode,
			final int resultCode, final Intent data) {
		switch (requestCode) {
		case CommonActivityRequestCode.CAPTURE_SEARCH_POI_KEYWORD:
			// A cancelled search, or any other result code, does nothing; the intent data is read
			// only on RESULT_OK.
			if (resultCode == Activity.RESULT_OK) {
				final String keyword = data
						.getStringExtra("extra.search.keyword");
				// The keyword is searched in the city that CityManager holds at the moment the
				// result arrives, with an empty string as the second argument.
				final String cityCode = CityManager.getInstance().getCityCode();
				ActivityFlowUtil
						.startSearchByKeyword(this, "", keyword, cityCode);
			}
			break;
		}
	}

}
