/*
 * Shadows Toast so that makeText builds a real view tree, a LinearLayout holding one TextView,
 * while still filling the private text field that ShadowToast reports from. latestTexts then walks
 * the latest toast's whole view through AppRun.collect, so it also finds text in layouts that
 * other code added after makeText. A test that checks a toast should reset ShadowToast first if an
 * older toast could still be the latest.
 */
package com.zenvetix.ttx;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;

/**
 * The host's toast as the app's target SDK (10) has it: makeText gives a toast whose view is a
 * LinearLayout holding the text (which may be null), and ViewUtil adds its own layout to that view.
 * Robolectric's own makeText gives no view and refuses a null text. Named in robolectric.properties.
 */
@Implements(Toast.class)
public class ShadowLegacyToast extends ShadowToast {

    @Implementation
    protected static Toast makeText(Context context, CharSequence text, int duration) {
        // The toast is built with its constructor rather than with Toast.makeText, so this shadow
        // is not entered a second time.
        Toast toast = new Toast(context);
        toast.setDuration(duration);
        LinearLayout view = new LinearLayout(context);
        TextView message = new TextView(context);
        // TextView accepts a null text and shows it as empty, so a null message gives an empty
        // line instead of an exception.
        message.setText(text);
        view.addView(message);
        toast.setView(view);
        // what ShadowToast.getTextOfLatestToast reports
        try {
            Field field = ShadowToast.class.getDeclaredField("text");
            field.setAccessible(true);
            // The toast's own ShadowToast gets its private text set by reflection; a null text
            // stays null rather than becoming the string "null".
            field.set(Shadow.extract(toast), text == null ? null : text.toString());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        return toast;
    }

    /** The texts that the latest toast shows, in layout order; empty when no toast was shown. */
    public static List<String> latestTexts() {
        List<String> texts = new ArrayList<String>();
        Toast toast = ShadowToast.getLatestToast();
        if (toast != null) {
            // The whole toast view is passed, so texts from every nested layout are collected.
            AppRun.collect(toast.getView(), texts);
        }
        return texts;
    }
}
