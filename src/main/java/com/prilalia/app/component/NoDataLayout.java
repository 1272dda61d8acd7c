/*
 * A LinearLayout that inflates an empty-state layout into itself and fills its image and text from
 * resource ids. Each constructor inflates and looks up both views at once, so
 * setInfographicAndMessage works right after construction.
 */
package com.prilalia.app.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prilalia.app.R;

public class NoDataLayout extends LinearLayout {

    Context noDataContext;
    TextView noDataMessage;
    ImageView noDataImage;

    View view;

    public NoDataLayout(Context context) {
        super(context);
        noDataContext = context;
        initView();
    }

    public NoDataLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        noDataContext = context;
        initView();
    }

    public NoDataLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        noDataContext = context;
        initView();
    }

    private void initView() {

        LayoutInflater inflater = (LayoutInflater) noDataContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        view = inflater.inflate(R.layout.layout_no_data, this);

        findViews();

    }

    private void findViews() {
        noDataImage = view.findViewById(R.id.no_data_infographic);
        noDataMessage = view.findViewById(R.id.no_data_text);

    }

    /**
     * Both arguments are resource ids, not literal values. A string id passed as message_id is
     * resolved through the context resources, and an id that does not exist throws
     * Resources.NotFoundException.
     */
    public void setInfographicAndMessage(int infographic_id, int message_id) {
        noDataImage.setImageResource(infographic_id);
        noDataMessage.setText(message_id);

    }

}
