/*
 * Vertical layout that shows a text twice, in a caller-supplied enclosed TextView and a full one,
 * and offers a toggle button when the full one is taller. The three views must be set before
 * setText, which writes the text into both and hides the button. After layout, onMeasure compares
 * their measured heights. On overflow it records the text in a static cache shared by every
 * instance, and posts updateExpandHint to show the button and hide or show the full view according
 * to isExpand. A later setText with a cached text shows the button at once, without waiting for
 * measurement.
 */
package com.zenvetix.ttx.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenvetix.ttx.R;

import java.util.ArrayList;

/**
 * ExpandableTextView A text view which can be expanded or shrunk according to the size of enclosed
 * text.
 */
public class ExpandableTextView extends LinearLayout {

    TextView textEnclosed;

    TextView textFull;

    TextView textExpandButton;

    String currentText;

    boolean isExpand = false;

    /**
     * Texts already found to overflow, shared across instances and created on the first setText
     * call.
     */
    static ArrayList<String> historyCache;

    public ExpandableTextView(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    public ExpandableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setExpand(boolean isExpand) {
        this.isExpand = isExpand;
    }

    public void setTextFull(TextView textFull) {
        this.textFull = textFull;
    }

    public void setTextEnclosed(TextView textEnclosed) {
        this.textEnclosed = textEnclosed;
    }

    public void setTextExpandButton(TextView textExpandButton) {
        this.textExpandButton = textExpandButton;
    }

    public void setText(String text) {
        currentText = text;
        if (historyCache == null) {
            historyCache = new ArrayList<String>();
        }
        if (text == null || text.trim().length() == 0) {
            setVisibility(GONE);
        } else {
            setVisibility(VISIBLE);
            textFull.setVisibility(VISIBLE);
            textFull.setText(text);
            textEnclosed.setVisibility(VISIBLE);
            textEnclosed.setText(text);
            // Hiding the button marks this text as not yet checked, so the next onMeasure may
            // detect the overflow.
            textExpandButton.setVisibility(GONE);

            if (historyCache.contains(text)) {
                updateExpandHint();
            }
        }
    }

    private void updateExpandHint() {
        textExpandButton.setVisibility(VISIBLE);
        if (isExpand) {
            textExpandButton.setText(R.string.hide_text);
            textFull.setVisibility(VISIBLE);
        } else {
            textExpandButton.setText(R.string.show_more_text);
            textFull.setVisibility(GONE);
        }
        // The click toggles whatever textFull currently shows; isExpand only decides the initial
        // state.
        textExpandButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                if (textFull.getVisibility() == GONE) {
                    textFull.setVisibility(VISIBLE);
                    textExpandButton.setText(R.string.hide_text);
                } else {
                    textFull.setVisibility(GONE);
                    textExpandButton.setText(R.string.show_more_text);
                }
            }
        });
    }

    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (textEnclosed == null || textFull == null) {
            return;
        }
        int enclosedHeight = textEnclosed.getMeasuredHeight();
        int fullHeight = textFull.getMeasuredHeight();
        // Requiring the button to be hidden stops every later measure pass from adding the same
        // text again once the hint is shown.
        if (fullHeight > enclosedHeight && textExpandButton.getVisibility() == GONE) {
            // Oldest entries are dropped while the size exceeds 50, and one is added afterwards,
            // so the cache holds at most 51 texts.
            while (historyCache.size() > 50) {
                historyCache.remove(0);
            }
            historyCache.add(currentText);
            // The view changes run later through post on the UI thread, not inside this measure
            // pass.
            new Thread() {
                public void run() {
                    Runnable r = new Runnable() {
                        public void run() {
                            updateExpandHint();
                        }
                    };
                    post(r);
                }
            }.start();

        }
    }
}
