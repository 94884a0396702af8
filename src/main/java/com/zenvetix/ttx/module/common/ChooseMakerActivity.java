/*
 * Shows a full-screen three-button choice box and returns the user's pick to the caller under the
 * extra result.index. The title comes from a string resource id, else from plain text, else it is
 * hidden; either choice button can be relabeled with a resource id.
 */
package com.zenvetix.ttx.module.common;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.zenvetix.ttx.R;

/**
 * General choice maker for dual operation version.
 */
public class ChooseMakerActivity extends Activity {
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // requestFeature has to run before setContentView, or Android throws an
        // AndroidRuntimeException.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.common_choice_box);
        // Applied after the content is set so the window fills the screen in both directions.
        getWindow().setLayout(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);

        TextView title = (TextView) findViewById(R.id.common_choice_box_title);
        Button first = (Button) findViewById(R.id.choice_box_first);
        Button second = (Button) findViewById(R.id.choice_box_second);
        Button cancel = (Button) findViewById(R.id.choice_box_cancel);

        // getExtras returns null for an intent without extras, so callers must pass at least one
        // extra or containsKey throws a NullPointerException.
        Intent intent = getIntent();
        // A resource id wins when both a title id and a title text are given.
        if (intent.getExtras().containsKey("extra.title.id")) {
            title.setText(intent.getExtras().getInt("extra.title.id"));
        } else if (intent.getExtras().containsKey("extra.title.text")) {
            title.setText(intent.getExtras().getString("extra.title.text"));
        } else {
            title.setVisibility(View.GONE);
        }

        first.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                finishWithChoice(0);
            }
        });
        if (intent.getExtras().containsKey("extra.first.button.res.id")) {
            first.setText(intent.getExtras().getInt("extra.first.button.res.id"));
        }

        second.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                finishWithChoice(1);
            }
        });
        if (intent.getExtras().containsKey("extra.second.button.res.id")) {
            second.setText(intent.getExtras().getInt(
                    "extra.second.button.res.id"));
        }

        cancel.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                finishWithChoice(-1);
            }
        });
    }

    /**
     * Finish with result by choice
     * @param result 0 is the first button, 1 is the second, -1 means clicks the cancel button. 
     */
    private void finishWithChoice(int result) {
        Intent intent = new Intent();
        intent.putExtra("result.index", result);
        // Cancel also returns RESULT_OK, so callers must check result.index for -1; the back key
        // gives RESULT_CANCELED with no data.
        setResult(Activity.RESULT_OK, intent);
        finish();
    }
}
