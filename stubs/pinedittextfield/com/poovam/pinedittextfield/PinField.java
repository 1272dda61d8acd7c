/*
 * Stand-in for PinField of the outside PIN-field library (com.poovam:pinedittextfield), written from
 * the app's callers only: a plain EditText whose length comes from android:maxLength (default 6).
 * Once the text reaches that length the listener gets it; a true answer hides the soft keyboard.
 */
package com.poovam.pinedittextfield;

import android.content.Context;
import android.util.AttributeSet;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.widget.AppCompatEditText;

public class PinField extends AppCompatEditText {

    private int fieldLength = 6;
    private OnTextCompleteListener onTextCompleteListener;

    public PinField(Context context) {
        super(context);
    }

    public PinField(Context context, AttributeSet attrs) {
        super(context, attrs);
        readLength(attrs);
    }

    public PinField(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readLength(attrs);
    }

    private void readLength(AttributeSet attrs) {
        if (attrs != null)
            fieldLength = attrs.getAttributeIntValue("http://schemas.android.com/apk/res/android", "maxLength", 6);
    }

    public void setOnTextCompleteListener(OnTextCompleteListener onTextCompleteListener) {
        this.onTextCompleteListener = onTextCompleteListener;
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        // Also called from the super constructor, before the fields are set.
        if (onTextCompleteListener != null && text.length() == fieldLength
                && onTextCompleteListener.onTextComplete(text.toString())) {
            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getWindowToken(), 0);
        }
    }

    public interface OnTextCompleteListener {
        boolean onTextComplete(String enteredText);
    }
}
