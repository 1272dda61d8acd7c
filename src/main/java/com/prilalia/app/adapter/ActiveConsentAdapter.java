/*
 * Shows one row per ConsentBanks entry and sends taps on each row's timeline, pause and revoke
 * controls to a single onClick that the adapter itself implements. There are two sets of these
 * controls, with ids with and without the suffix 1, and both sets act the same way. Binding only
 * attaches listeners and reads no model fields, so each row shows its inflated layout as is.
 * Timeline taps start ConsentTimeLine; pause and revoke taps show a short toast.
 */
package com.prilalia.app.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.prilalia.app.R;
import com.prilalia.app.activity.ConsentTimeLine;
import com.prilalia.app.model.ConsentBanks;

import java.util.ArrayList;

/**
 * One listener instance serves every row and tells taps apart by view id only, so onClick cannot
 * tell which row or consent was tapped.
 */
public class ActiveConsentAdapter extends RecyclerView.Adapter<ActiveConsentAdapter.MyViewHolder> implements View.OnClickListener {

    ArrayList<ConsentBanks> list;
    Context context;

    public class MyViewHolder extends RecyclerView.ViewHolder {

        /**
         * Two parallel sets of controls; the set with the suffix 1 is handled exactly like the
         * first in onClick.
         */
        TextView tv_ac_timeline, tv_ac_pause, tv_ac_revoke, tv_ac_account_type, tv_ac_account_number,
                tv_ac_pause1, tv_ac_revoke1, tv_ac_timeline1;
        ImageView iv_ac_bankLogo;

        public MyViewHolder(View view) {
            super(view);

            tv_ac_timeline = view.findViewById(R.id.tv_ac_timeline);
            tv_ac_pause = view.findViewById(R.id.tv_ac_pause);
            tv_ac_revoke = view.findViewById(R.id.tv_ac_revoke);
            tv_ac_account_type = view.findViewById(R.id.tv_ac_account_type);
            tv_ac_account_number = view.findViewById(R.id.tv_ac_account_number);
            iv_ac_bankLogo = view.findViewById(R.id.iv_ac_bankLogo);
            tv_ac_pause1 = view.findViewById(R.id.tv_ac_pause1);
            tv_ac_revoke1 = view.findViewById(R.id.tv_ac_revoke1);
            tv_ac_timeline1 = view.findViewById(R.id.tv_ac_timeline1);
        }
    }

    public ActiveConsentAdapter(Context context, ArrayList<ConsentBanks> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View itemView = LayoutInflater.from(context).
                inflate(R.layout.active_consent_list, parent, false);

        return new ActiveConsentAdapter.MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        // Listeners are set again on every bind; this is harmless, since it is always the same
        // adapter instance.
        holder.tv_ac_timeline.setOnClickListener(this);
        holder.tv_ac_pause.setOnClickListener(this);
        holder.tv_ac_revoke.setOnClickListener(this);
        holder.tv_ac_pause1.setOnClickListener(this);
        holder.tv_ac_revoke1.setOnClickListener(this);
        holder.tv_ac_timeline1.setOnClickListener(this);
    }

    @Override
    public int getItemCount() {
        // The row count follows the list size even though entries are not read, so N entries give
        // N identical rows.
        return list.size();
    }

    @Override
    public void onClick(View v) {
        // Dispatch by view id: timeline ids start a new activity from the stored context, and
        // pause and revoke ids only show a toast.
        switch (v.getId()) {
            case R.id.tv_ac_timeline :
                Intent goToTimeline = new Intent(context, ConsentTimeLine.class);
                context.startActivity(goToTimeline);
                break;
            case R.id.tv_ac_pause :
                Toast.makeText(context, R.string.clicked, Toast.LENGTH_SHORT).show();
                break;
            case R.id.tv_ac_revoke :
                Toast.makeText(context, R.string.clicked, Toast.LENGTH_SHORT).show();
                break;

            // Mirrors the first timeline case for the second control set.
            case R.id.tv_ac_timeline1 :
                Intent goToTimeline1 = new Intent(context, ConsentTimeLine.class);
                context.startActivity(goToTimeline1);
                break;
            case R.id.tv_ac_pause1 :
                Toast.makeText(context, R.string.clicked, Toast.LENGTH_SHORT).show();
                break;
            case R.id.tv_ac_revoke1 :
                Toast.makeText(context, R.string.clicked, Toast.LENGTH_SHORT).show();
        }
    }
}
