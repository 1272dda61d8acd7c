/*
 * A LinearLayout that inflates a labelled input layout into itself and shows a label set by the
 * caller. Construction only inflates. Callers must call setInitialValues before setView, because
 * setView looks up the label TextView and copies fieldLabel into it.
 */
package com.prilalia.app.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prilalia.app.R;
import com.poovam.pinedittextfield.LinePinField;

public class InputFieldComponent extends LinearLayout {

    Context mContext;
    View view;

    TextView inputFieldLabel;
    LinePinField linePinField;

    String fieldLabel, fieldType;
    int fieldLength;


    public InputFieldComponent(Context context) {
        super(context);
        mContext = context;
        initView();
    }

    public InputFieldComponent(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initView();
    }

    public InputFieldComponent(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        initView();
    }

    /**
     * Only stores the values; length and type are kept in fields, and nothing on screen changes
     * until setView.
     */
    public void setInitialValues(String label, int length, String type) {
        fieldLabel = label;
        fieldType = type;
        fieldLength = length;

        setLinePinField();

    }


    private void setLinePinField() {

    }


    public void setView() {
        findViews();
        setInitials();
    }

    /**
     * If setView runs before setInitialValues, fieldLabel is null and the label shows empty.
     */
    private void setInitials() {
        inputFieldLabel.setText(fieldLabel);
    }

    private void findViews() {

        inputFieldLabel = view.findViewById(R.id.label);

    }

    void initView() {
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        view = inflater.inflate(R.layout.layout_input_field, this);

    }
}
