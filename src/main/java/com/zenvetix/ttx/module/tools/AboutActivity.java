/*
 * Shows the about screen with the app's package version written into the version text view, and
 * offers one exit item with id 100 in the options menu.
 */
package com.zenvetix.ttx.module.tools;

import android.os.Bundle;
import android.view.Menu;
import android.view.Window;
import android.widget.TextView;

import com.zenvetix.ttx.R;
import com.zenvetix.ttx.app.MainApplication;
import com.zenvetix.ttx.module.CommonActivity;
import com.zenvetix.ttx.util.ViewUtil;

public class AboutActivity extends CommonActivity{

	protected boolean createOptionsMenu(Menu menu) {
		menu.add(Menu.NONE, 100, 0, R.string.exit);		
		return true;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView; asking after the content is set
		// makes Android throw.
		requestWindowFeature(Window.FEATURE_LEFT_ICON);
		setContentView(R.layout.about);
		ViewUtil.setScreenTitle(this, R.string.about);
		TextView versionView = (TextView)findViewById(R.id.version);
		versionView.setText(MainApplication.getPackageVersion());
	}

}
