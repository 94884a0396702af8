/*
 * A search box layout whose keyword input and cancel button are child views found by id; it
 * reports each edit of the keyword to a KeywordChangeListener. The views are looked up and wired
 * in onAttachedToWindow, so the children must exist by then, and the text watcher is removed again
 * on detach. Any non-empty text shows the cancel button. Pressing it hides the button, clears the
 * input (which reports an empty keyword) and hides the soft keyboard.
 */
package com.zenvetix.ttx.ui.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.zenvetix.ttx.R;
import com.zenvetix.ttx.util.ViewUtil;

public final class FilterBoxView extends RelativeLayout implements TextWatcher
{

    private KeywordChangeListener listener;

    public FilterBoxView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public FilterBoxView(Context context)
    {
        super(context);
    }

    /**
     * A null listener is allowed; edits are then not reported.
     */
    public void prepareForUse(KeywordChangeListener listener)
    {
        this.listener = listener;
    }

    @Override
    protected void onAttachedToWindow()
    {
        super.onAttachedToWindow();

        EditText edit = (EditText) findViewById(R.id.filter_box_keyword_input);
        edit.addTextChangedListener(this);
        // Clicking the input makes the cursor visible again.
        edit.setOnClickListener(new OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                ((EditText) findViewById(R.id.filter_box_keyword_input))
                        .setCursorVisible(true);
            }
        });

        Button cancelButton = (Button) findViewById(R.id.filter_box_cancel_btn);
        cancelButton.setOnClickListener(new OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                ((Button) findViewById(R.id.filter_box_cancel_btn))
                        .setVisibility(View.GONE);
                // The button is hidden before the text is cleared. The empty text then reaches
                // afterTextChanged, which does not show it again and reports "" to the listener.
                EditText edit = (EditText) findViewById(R.id.filter_box_keyword_input);
                edit.setText("");
                ViewUtil.hideSoftKeyboard(getContext(), edit);
            }

        });
    }

    @Override
    protected void onDetachedFromWindow()
    {
        super.onDetachedFromWindow();
        EditText edit = (EditText) findViewById(R.id.filter_box_keyword_input);
        // Removing the watcher pairs with the add on attach, so a view attached again does not
        // report each edit twice.
        edit.removeTextChangedListener(this);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start,
            int count, int after)
    {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before,
            int count)
    {

    }

    @Override
    public void afterTextChanged(Editable s)
    {
        // Only non-empty text shows the button; empty text leaves its visibility unchanged.
        if (s.length() > 0)
        {
            findViewById(R.id.filter_box_cancel_btn).setVisibility(View.VISIBLE);
        }
        if (listener != null)
        {
            listener.onKeywordChange(s.toString());
        }

    }

    public static interface KeywordChangeListener
    {
        void onKeywordChange(String keyword);
    }
}
