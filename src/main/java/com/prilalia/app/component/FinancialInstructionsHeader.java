/*
 * A LinearLayout that inflates its header layout into itself and shows a page number and a
 * message. Every constructor stores the context and inflates at once, so the two TextViews are
 * found before any caller can use setPageNumberAndMessage.
 */
package com.prilalia.app.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prilalia.app.R;

public class FinancialInstructionsHeader extends LinearLayout {

    Context instructionsContext;
    View view;

    TextView pageNumber, pageMessage;

    public FinancialInstructionsHeader(Context context) {
        super(context);
        instructionsContext = context;
        initView();


    }

    public FinancialInstructionsHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        instructionsContext = context;
        initView();
    }

    public FinancialInstructionsHeader(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        instructionsContext = context;
        initView();
    }

    /**
     * Both strings go straight into setText; null shows empty text.
     */
    public void setPageNumberAndMessage(String pagenumber, String pageMessage) {
        pageNumber.setText(pagenumber);
        this.pageMessage.setText(pageMessage);
    }

    private void initView() {
        LayoutInflater inflater = (LayoutInflater) instructionsContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With this as root the layout is attached and inflate returns this header itself, so view
        // and this are the same object.
        view = inflater.inflate(R.layout.layout_financial_instructions_header, this);

        findViews();
    }

    private void findViews() {
        pageNumber = view.findViewById(R.id.page_number);
        pageMessage = view.findViewById(R.id.page_message);

    }
}
