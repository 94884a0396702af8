/*
 * Activity hosting the POI selector, backed by SelectorFacade. It reads an optional flow id from
 * its launching intent. When that id is non-zero, Back asks for confirmation and then either
 * finishes or returns RESULT_CANCELED with the flow id. Destroying the activity clears the shared
 * PoiSelectorCache.
 */
package com.zenvetix.ttx.module.poi.selector;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.zenvetix.ttx.R;
import com.zenvetix.ttx.module.CommonMvcActivity;

public class SelectorActivity extends CommonMvcActivity {
	private int previousFlow = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// If the extra is absent, the default is the current value 0, so Back then simply
		// finishes.
		previousFlow = getIntent().getIntExtra("extra.flow.id",
				previousFlow);
	}

	@Override
	protected String getFacadeName() {

		return SelectorActivity.class.getName();
	}

	@Override
	protected Class getFacadeClass() {
		return SelectorFacade.class;
	}

	@Override
	public void onBackPressed() {
		if (previousFlow != 0) {

			// The positive button finishes without setting a result.
			new AlertDialog.Builder(this).setIcon(
					android.R.drawable.ic_dialog_alert).setTitle(
					R.string.record_cancel_confirm).setPositiveButton(
					R.string.record_cancel, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(final DialogInterface dialog,
								final int which) {
							SelectorActivity.this.finish();
						}
					}).setNegativeButton(R.string.record_redo_crop_photo,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(final DialogInterface dialog,
								final int which) {
							// The negative button returns the same flow id with RESULT_CANCELED;
							// the CLEAR_TOP flag travels on the result intent.
							Intent intent = new Intent();
							intent.putExtra("extra.flow.id",
									previousFlow);
							intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							setResult(Activity.RESULT_CANCELED, intent);
							SelectorActivity.this.finish();
						}
					}).create().show();
		} else {
			finish();
		}

	}

	@Override
	protected void onDestroy() {

		// Clearing the singleton cache drops every filtered hint and every keyword list except the
		// one stored under the empty keyword.
		PoiSelectorCache.getInstance().clear();
		super.onDestroy();
	}

}
