/*
 * Binds the identifier inputs of one parent entry, whose index is parentIndex. While apiStatus
 * marks discovery authentication as pending, each row shows its label and value read-only.
 * Otherwise each row shows an editable field, and every edit is reported through InputTextChange
 * with the row position, the parent index, and whether the text has reached the identifier's
 * length. Each bind also stamps parentIndex onto the Identifier and renders its verify status
 * under the field. The holder stores its current TextWatcher, so the next bind can remove it
 * before changing the text.
 */
package com.prilalia.app.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputEditText;
import com.prilalia.app.Onemoney;
import com.prilalia.app.R;
import com.prilalia.app.interfaces.InputTextChange;
import com.prilalia.app.model.Identifier;
import com.prilalia.app.utils.CommonUtils;

import java.util.ArrayList;

public class InputFieldRecyclerAdapter extends RecyclerView.Adapter<InputFieldRecyclerAdapter.MyViewHolder> {

    Context mContext;
    ArrayList<Identifier> data = new ArrayList<>();
    InputTextChange inputTextChange;
    int parentIndex;
    String apiStatus;

    /**
     * The caller's list is stored as is, and position becomes the parent index written onto every
     * bound item.
     */
    public InputFieldRecyclerAdapter(Context context, ArrayList<Identifier> list, InputTextChange inputTextChange, int position, String apiStatus) {
        this.mContext = context;
        this.data = list;
        this.inputTextChange = inputTextChange;
        this.parentIndex = position;
        this.apiStatus = apiStatus;
    }


    @Override
    public InputFieldRecyclerAdapter.MyViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.layout_input_field, viewGroup, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder myViewHolder, final int position) {
        final Identifier item = data.get(position);
        // A recycled holder still carries the watcher of its earlier item; it goes before any text
        // is set here, so only this item's watcher is left.
        myViewHolder.linePinField.removeTextChangedListener(myViewHolder.textWatcher);
        item.setParentIndex(parentIndex);
        // A positive length caps input. For example, with length 10 an eleventh character is
        // rejected. Zero or less removes the cap, because the empty filter array replaces any
        // filter left from an earlier bind.
        if (item.getLength() > 0)
            myViewHolder.linePinField.setFilters(new InputFilter[]{new InputFilter.LengthFilter(item.getLength())});
        else
            myViewHolder.linePinField.setFilters(new InputFilter[0]);
        // The three statuses are compared ignoring case, so "PENDING" also matches. In this state
        // the value appears as plain text, and the keyboard is hidden for the now-hidden field.
        if (apiStatus != null && (apiStatus.equalsIgnoreCase("discovery_authentication_pending") ||
                apiStatus.equalsIgnoreCase("discovery_authentication") || apiStatus.equalsIgnoreCase("pending"))) {
            myViewHolder.inputFieldLabel.setVisibility(View.VISIBLE);
            myViewHolder.inputFieldLabel.setText(Onemoney.getFormattedIdentifier(item.getName()));
            myViewHolder.linePinField.setVisibility(View.GONE);
            myViewHolder.inputFieldText.setVisibility(View.VISIBLE);
            myViewHolder.inputFieldText.setText(item.getValue());
            CommonUtils.hideSoftKeyboard(mContext, myViewHolder.linePinField);
        } else {
            myViewHolder.inputFieldLabel.setVisibility(View.VISIBLE);
            myViewHolder.inputFieldLabel.setText(String.format("%s%s%s", mContext.getString(R.string.enter_your), " ", Onemoney.getFormattedIdentifier(item.getName())));

            // The date hint applies when the name is DOB in any case. Otherwise a null hint clears
            // one left by a recycled row.
            myViewHolder.linePinField.setHint((item.getName()).equalsIgnoreCase("DOB") ? "YYYY-MM-DD" : null);

            myViewHolder.linePinField.setVisibility(View.VISIBLE);
            myViewHolder.inputFieldText.setVisibility(View.GONE);

            // The stored value is restored before the watcher is attached, so restoring it does
            // not report an edit. The caret moves to the end, and a null value becomes empty text.
            if (item.getValue() != null ) {
                myViewHolder.linePinField.setText(item.getValue());
                if (myViewHolder.linePinField.getText().length() > 0)
                    myViewHolder.linePinField.setSelection(myViewHolder.linePinField.getText().length());
            } else
                myViewHolder.linePinField.setText("");

        }

        // A null disable flag counts as enabled.
        if (item.getDisable() != null && item.getDisable())
            myViewHolder.linePinField.setEnabled(false);
        else
            myViewHolder.linePinField.setEnabled(true);

        myViewHolder.linePinField.addTextChangedListener(myViewHolder.textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                boolean isFinalValue;
                // Final when the text length equals the identifier length. For example, length 6
                // with "123456" gives true, and "12345" gives false. With length 0, only empty
                // text counts as final. Any non-empty text marks the item valid.
                if (item.getLength() == s.toString().length()) {
                    isFinalValue = true;
                } else {
                    isFinalValue = false;
                }
                if (s.toString().length() > 0) {
                    item.setValid(true);
                } else {
                    item.setValid(false);
                }

                // position is the value captured at bind time.
                inputTextChange.onInputTextChange(s.toString(), position, item.getParentIndex(), false, isFinalValue);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }

        });

        setStatusField(item, myViewHolder);

    }

    private void setStatusField(Identifier identifier, MyViewHolder myViewHolder) {
        // The success icon and text colour are reset first so a recycled view never keeps them. A
        // null or unrecognised status clears the text.
        myViewHolder.successIcon.setVisibility(View.GONE);
        myViewHolder.statusField.setTextColor(myViewHolder.statusColors);
        if (identifier.getVerifyStatus() == null) {
            myViewHolder.statusField.setText("");
            return;
        }

        // Status strings are matched case-sensitively, so "invalid_identifier" falls to the
        // default and shows no text.
        switch (identifier.getVerifyStatus()) {
            case "verifying_identifier":
                myViewHolder.statusField.setText(mContext.getText(R.string.verifying) + " " + Onemoney.getFormattedIdentifier(identifier.getName()));
                myViewHolder.statusField.setTextColor(mContext.getResources().getColor(R.color.colorBlue));
                break;

            case "verified_identifier":
                myViewHolder.successIcon.setVisibility(View.VISIBLE);
                myViewHolder.statusField.setText(Onemoney.getFormattedIdentifier(identifier.getName()) + " " + mContext.getText(R.string.verified));
                myViewHolder.statusField.setTextColor(mContext.getResources().getColor(R.color.colorVerifying));
                break;

            case "fetching_accounts":
                myViewHolder.statusField.setText(mContext.getText(R.string.fetching_account_details));
                break;

            case "INVALID_IDENTIFIER":
                myViewHolder.statusField.setText(mContext.getText(R.string.enter_valid_identifier));
                break;

            default:
                myViewHolder.statusField.setText("");
        }

    }

    /**
     * "Number" gives the number class, "String" and "Text" give the text class, and any other
     * string gives TYPE_NULL. A null type throws NullPointerException in the switch.
     */
    private int getInputType(String type) {
        switch (type) {
            case "Number":
                return InputType.TYPE_CLASS_NUMBER;
            case "String":
                return InputType.TYPE_CLASS_TEXT;
            case "Text":
                return InputType.TYPE_CLASS_TEXT;
            default:
                return InputType.TYPE_NULL;
        }
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView inputFieldLabel, statusField, inputFieldText;
        TextInputEditText linePinField;
        ImageView successIcon;
        /**
         * The watcher attached by the latest bind, kept so the next bind can detach it.
         */
        TextWatcher textWatcher;
        ColorStateList statusColors;

        public MyViewHolder(View itemView) {
            super(itemView);

            inputFieldLabel = itemView.findViewById(R.id.label);
            linePinField = itemView.findViewById(R.id.lineField);
            statusField = itemView.findViewById(R.id.status_text);
            inputFieldText = itemView.findViewById(R.id.input_field_text);
            successIcon = itemView.findViewById(R.id.success_icon);
            // Taken at construction, these are the layout's own text colours, which setStatusField
            // restores on every bind.
            statusColors = statusField.getTextColors();
        }
    }
}
