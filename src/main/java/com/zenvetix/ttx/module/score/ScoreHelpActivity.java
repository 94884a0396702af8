/*
 * Shows a static help page: all the text is in the score_help layout, and onCreate only inflates
 * it and sets the screen title.
 */
package com.zenvetix.ttx.module.score;

import android.os.Bundle;

import com.zenvetix.ttx.R;
import com.zenvetix.ttx.module.CommonActivity;
import com.zenvetix.ttx.util.ViewUtil;

/**
 * What points and coins are and how they are used, opened by the brief button of ScoreActivity.
 */
public class ScoreHelpActivity extends CommonActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.score_help);

		ViewUtil.setScreenTitle(this, R.string.score_brief_title_text);
	}
}
