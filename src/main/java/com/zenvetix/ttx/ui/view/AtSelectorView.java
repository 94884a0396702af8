/*
 * A pop-up panel for choosing a friend to mention with "@". It splits the caller's text at the
 * cursor into a prefix ending in "@" and a suffix beginning with a space. As the user types
 * between the two, it narrows a friend list. startSelection shows the panel and fills the filter
 * field. Picking a row or pressing back calls finishSelection, which rebuilds the text with the
 * friend's nickname (or with no name on cancel) and reports it through ItemSelectListener. Child
 * views are looked up by id, so they must exist when the view is attached.
 */
package com.zenvetix.ttx.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvetix.ttx.R;
import com.zenvetix.ttx.module.friends.select.view.FriendSelectAdapter;
import com.fenvovel.ttx.data.friend.FriendManager;
import com.fenvovel.ttx.data.user.UserInfo;

import java.util.ArrayList;
import java.util.List;

public class AtSelectorView extends LinearLayout implements TextWatcher {

    public static interface ItemSelectListener {

        /**
         * newCursor lies just after the space that follows the inserted nickname.
         */
        public void onItemSelect(long uid, String newText, int newCursor);

        public void onCancelSelection(String oldText, int oldCursorIndex);
    }

    /**
     * Position just after the inserted "@" (cursorPosition + 1). afterTextChanged also uses it as
     * the start of the filter query.
     */
    private int cursorIndex;
    /**
     * The field's starting text is originalTextPrefix + originalTextSuffix, and the typed query
     * goes between them.
     */
    private String originalTextPrefix = "@";
    private String originalTextSuffix = " ";
    private ItemSelectListener itemSelectListener;

    public AtSelectorView(Context context) {
        super(context);
    }

    public AtSelectorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        final TextView filterInputView = (TextView) findViewById(R.id.friend_choose_filter_input_field);
        filterInputView.addTextChangedListener(this);

        filterInputView.setOnKeyListener(new OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean result = false;
                // Back closes the panel as a cancel. Other keys pass through to the field.
                if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                    finishSelection(-1);
                    result = true;
                }
                return result;
            }
        });

        final ListView lv = ((ListView) findViewById(R.id.friend_choose_pop_list));
        lv.setAdapter(new FriendSelectAdapter());
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterview, View view, int i, long l) {
                // The row's check icon is updated and the selection finished only when a listener
                // is set. The panel hides either way.
                if (itemSelectListener != null) {
                    FriendSelectAdapter adapter = getAdapter();
                    long id = adapter.getItemId(i);
                    boolean selected = adapter.isCurrentSelected(id);
                    View imgBtn = view.findViewById(R.id.friend_choice_item_btn);
                    if (imgBtn != null) {
                        imgBtn.setBackgroundResource(selected ? R.drawable.submit_icon : R.drawable.uncheck_btn);
                    }
                    finishSelection(id);
                }
                setVisibility(GONE);
            }
        });

        // Stays hidden until startSelection.
        setVisibility(GONE);

        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null && !imm.isActive(filterInputView)) {
            imm.showSoftInput(filterInputView, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Detaching hides the panel without notifying the listener.
        cancelSelection();
    }

    public void setOnItemSelectListener(ItemSelectListener listener) {
        this.itemSelectListener = listener;
    }

    public void startSelection(boolean noText, String inputText, int cursorPosition, List<UserInfo> pendingAdd) {

        setVisibility(VISIBLE);
        // With noText, the prefix, suffix and cursor from the previous call are kept, and the
        // field is hidden. Example: "hi there" with cursor 2 gives prefix "hi@", suffix " there"
        // and cursorIndex 3. With null text the prefix is only "@", so cursorPosition should be 0
        // for setSelection to stay in range.
        if (!noText) {
            if (inputText == null) {
                originalTextPrefix = "@";
                originalTextSuffix = " ";
            } else {
                originalTextPrefix = inputText.substring(0, cursorPosition) + "@";
                originalTextSuffix = " " + inputText.substring(cursorPosition);
            }
            cursorIndex = cursorPosition + 1;
        }

        EditText editText = (EditText) findViewById(R.id.friend_choose_filter_input_field);
        InputMethodManager imm = (InputMethodManager) editText.getContext().getSystemService(
                Context.INPUT_METHOD_SERVICE);
        if (!noText) {
            // This fires afterTextChanged. The text equals prefix + suffix, so the filter is
            // cleared.
            editText.setText(originalTextPrefix + originalTextSuffix);
            editText.setVisibility(VISIBLE);
            editText.requestFocus();
            imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
            editText.setSelection(cursorIndex);
        } else {
            editText.setVisibility(GONE);
        }

        FriendSelectAdapter adapter = getAdapter();
        // The pending users become the list data with an empty second list, and the filter is
        // reset to empty.
        adapter.updateData(pendingAdd, new ArrayList<UserInfo>());
        getAdapter().updateFilter("");
    }

    public void cancelSelection() {
        setVisibility(GONE);

    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
    }

    @Override
    protected void onDraw(Canvas canvas) {

        super.onDraw(canvas);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    public void finishSelection(long uid) {
        TextView editText = (TextView) findViewById(R.id.friend_choose_filter_input_field);
        String text = editText.getText().toString();
        String newText = text;
        if (itemSelectListener != null) {
            // -1 means cancel.
            if (uid != -1) {
                UserInfo userInfo = getAdapter().findUserById(uid);
                if (userInfo != null) {
                    // If the id is not found, the field text is reported unchanged. The cursor is
                    // still derived from the suffix length, and the id is still recorded as a
                    // recent mention.
                    newText = originalTextPrefix + userInfo.getUserInfoBean().getNickName() + originalTextSuffix;
                }
                // Example: prefix "hi@", nickname "abc", suffix " there" give "hi@abc there" (12
                // chars). The cursor is 12 - 6 + 1 = 7, just after the space.
                itemSelectListener.onItemSelect(uid, newText, newText.length() - originalTextSuffix.length() + 1);
                FriendManager.getInstance().addRecentAtFriendId(uid);
            } else {
                // Cancel reports the text with the "@" but no name, with the cursor right after
                // the "@".
                newText = originalTextPrefix + originalTextSuffix;
                itemSelectListener.onCancelSelection(newText, cursorIndex);
            }

        }
        cancelSelection();
    }

    private FriendSelectAdapter getAdapter() {
        ListView listView = (ListView) findViewById(R.id.friend_choose_pop_list);
        return (FriendSelectAdapter) listView.getAdapter();
    }

    @Override
    public void afterTextChanged(Editable s) {
        String newText = s.toString();
        // Otherwise the query runs from cursorIndex to one character past the suffix start,
        // trimmed. For "hi@ab there", substring(3, 11 - 6 + 1) gives "ab ", which trims to "ab".
        if (newText.equals(originalTextPrefix + originalTextSuffix)) {
            getAdapter().updateFilter("");
        } else {
            int startIndex = newText.indexOf(originalTextPrefix);
            // Deleting until the text is shorter than prefix and suffix combined cancels the
            // selection.
            if (newText.length() < originalTextPrefix.length() + originalTextSuffix.length()) {
                finishSelection(-1);
            } else {
                // If the prefix no longer appears, the filter is left as it was.
                if (startIndex != -1) {
                    String key = newText.substring(cursorIndex, newText.length() - originalTextSuffix.length() + 1)
                            .trim();
                    getAdapter().updateFilter(key);
                }
            }
        }
    }
}
