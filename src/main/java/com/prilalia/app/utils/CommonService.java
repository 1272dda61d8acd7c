/*
 * Masks or reveals the digits of a PIN field depending on whether a checkbox is ticked.
 */
package com.prilalia.app.utils;

import android.text.InputType;
import android.widget.CheckBox;

import com.poovam.pinedittextfield.LinePinField;

public class CommonService {
    public static void togglePinVisibility(CheckBox checkView, LinePinField linePinField){
        if (checkView.isChecked()) {
            // Checked masks the digits, and the number class keeps the numeric keypad.
            linePinField.setInputType(InputType.TYPE_NUMBER_VARIATION_PASSWORD | InputType.TYPE_CLASS_NUMBER);
        } else {
            linePinField.setInputType(InputType.TYPE_CLASS_NUMBER);
        }
    }
}
