/*
 * Fills a fixed layout from two intent extras and does nothing else. It keeps no state, so a
 * recreated screen simply reads the same extras again.
 */
package com.zenvetix.ttx.module.score;

import android.os.Bundle;
import android.widget.TextView;

import com.zenvetix.ttx.R;
import com.zenvetix.ttx.module.CommonActivity;
import com.zenvetix.ttx.util.ViewUtil;

/**
 * One way to earn points: its name as the title and its description, as ScoreRulesActivity hands
 * them over in the "name" and "discription" extras.
 */
public class ScoreRulesWaysActivity extends CommonActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.score_rules_ways);

		ViewUtil.setScreenTitle(this, getIntent().getStringExtra("name"));
		// findViewById only finds the view because setContentView above has already inflated the
		// layout.
		TextView discription = (TextView) findViewById(R.id.discription);
		// A missing extra comes back as null.
		discription.setText(getIntent().getStringExtra("discription"));
	}
}
