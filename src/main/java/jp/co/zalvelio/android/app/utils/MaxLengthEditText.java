/*
 * Caps an EditText at mMaxLength characters as its TextWatcher. beforeTextChanged records the old
 * length, the edit start and the text after the replaced range. afterTextChanged uses these to cut
 * overflow from the inserted part while keeping that trailing text, or else truncates from the
 * end.
 */
package jp.co.zalvelio.android.app.utils;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * Util for limiting text on edit text with TextWatcher
 */
public class MaxLengthEditText implements TextWatcher {

    private EditText mEdText;
    private int mMaxLength = 0;
    private int mCursorStart = 0;
    private int mBeforeTextLength = 0;
    private int mAfterTextLength = 0;
    private String mTextAfterCursor = "";

    public MaxLengthEditText(int maxlen, EditText edText) {
        this.mMaxLength = maxlen;
        this.mEdText = edText;
    }

    @Override
    public void afterTextChanged(Editable arg0) {
        if(arg0 == null)
            return;

        String s = arg0.toString();

        if(arg0.length() > mMaxLength) {
            mAfterTextLength = arg0.length();
            if(mCursorStart < mMaxLength && mBeforeTextLength > 0) {
                // With max 5, typing "XY" at index 1 of "abcd" records tail "bcd" and old length
                // 4. The new text "aXYbcd" keeps its first 5 - 3 = 2 chars "aX", giving "aXbcd".
                // textAdded is 2 and start 1 is not above it, so the selection is left alone.
                String newStr = s.subSequence(0, mMaxLength - mTextAfterCursor.length()).toString();
                int textAdded = mAfterTextLength - mBeforeTextLength;
                mEdText.setText(newStr + mTextAfterCursor);
                if(mCursorStart > textAdded) {
                    mEdText.setSelection(newStr.length());
                }
            } else {
                // Edits at or past the limit, or into text that was empty, drop everything beyond
                // mMaxLength and move the cursor to the end.
                mEdText.setText(s.subSequence(0, mMaxLength));
                mEdText.setSelection(mMaxLength);
            }
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        mBeforeTextLength = s.length();
        // Read before the edit is applied, so afterTextChanged still knows which text followed the
        // replaced range.
        mCursorStart = start;
        String text = mEdText.getText().toString();
        mTextAfterCursor = text.substring(start + count);
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }
}
