/*
 * Stand-in for LinePinField of the outside PIN-field library (com.poovam:pinedittextfield), written
 * from the app's callers only. It behaves as PinField and keeps the EditText's own underline.
 */
package com.poovam.pinedittextfield;

import android.content.Context;
import android.util.AttributeSet;

public class LinePinField extends PinField {

    public LinePinField(Context context) {
        super(context);
    }

    public LinePinField(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LinePinField(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
