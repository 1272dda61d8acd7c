package com.prilalia.app.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.prilalia.app.R;

/**
 * Help screen that shows the QUESTION and ANSWER extras.
 */
public class CommonInfo extends SuperActivity {

    public static final String QUESTION = "QUESTION";
    public static final String ANSWER = "ANSWER";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common_info);
        setToolBar("");
        TextView question = findViewById(R.id.question);
        TextView answer = findViewById(R.id.answer);
        question.setText(getIntent().getStringExtra(QUESTION));
        answer.setText(getIntent().getStringExtra(ANSWER));
    }
}
