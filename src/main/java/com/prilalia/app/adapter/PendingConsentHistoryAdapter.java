/*
 * Shows each ConsentHistory entry as a row inflated from consent_histiry_list. Only the account
 * count comes from the model; the status ("Pending"), its colour, the purpose text and the "6
 * Months" duration are fixed. Tapping a row opens NewRequestActivity for that entry's id when
 * InternetStatus reports a connection, and otherwise shows its offline alert. The adapter keeps
 * the caller's list by reference, so getItemCount reflects its current size. Two date helpers sit
 * beside the binding code.
 */
package com.prilalia.app.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.prilalia.app.R;
import com.prilalia.app.activity.NewRequestActivity;
import com.prilalia.app.model.ConsentHistory;
import com.prilalia.app.utils.InternetStatus;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class PendingConsentHistoryAdapter extends RecyclerView.Adapter<PendingConsentHistoryAdapter.MyViewHolder> {

    Context context;
    ArrayList<ConsentHistory> list;

    public PendingConsentHistoryAdapter(Context context, ArrayList<ConsentHistory> list) {
        this.context = context;
        this.list = list;

    }

    /**
     * Returns the current moment moved by whole calendar months. Calendar.add keeps the time of
     * day and clamps the day to the target month's length, so the 31st plus one month lands on the
     * last day of a 30-day month. A negative argument moves backwards.
     */
    public static Date getDateMonthsAfter(int numOfMonthsAfter) {
        Calendar c = Calendar.getInstance();
        c.setTime(new Date());
        c.add(Calendar.MONTH, 1 * numOfMonthsAfter);
        return c.getTime();
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE
        );

        View view = inflater.inflate(R.layout.consent_histiry_list, viewGroup, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder myViewHolder, final int i) {

        Calendar C = Calendar.getInstance();
        Date mD = new Date();

        C.setTime(mD);

        // String concatenation of the account count, so a count of 3 shows "3 Accounts".
        myViewHolder.tv_loanAccounts.setText(list.get(i).getNumOfAccounts() + " Accounts");
        myViewHolder.tv_loanPurpose.setText(context.getResources().getText(R.string.loan_purpose));
        myViewHolder.tv_loanDecline.setText("Pending");
        myViewHolder.tv_loanDecline.setTextColor(context.getResources().getColor(R.color.bg_color));
        myViewHolder.tv_loanTime.setText("6 Months");

        // A new listener replaces any earlier one on a recycled holder. It reads list.get(i) with
        // the position captured at bind time, when the row is tapped.
        myViewHolder.relativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (InternetStatus.isInternetOn(context)) {
                    Intent goToConsentDetails = new Intent(context, NewRequestActivity.class);
                    goToConsentDetails.putExtra("CONSENT_ID", list.get(i).getId());
                    // Both the extra's key and its value are the literal "INNER_REQUEST".
                    goToConsentDetails.putExtra("INNER_REQUEST", "INNER_REQUEST");
                    context.startActivity(goToConsentDetails);

                } else {
                    InternetStatus.offlineAlert(context);
                }
            }
        });

    }


    @Override
    public int getItemCount() {
        return list.size();
    }


    /**
     * Builds "day Mon year" text. Day and year come from Calendar, and the month from
     * Date.getMonth, which is zero-based and so needs +1. Month index 2 gives "3", which matches
     * "Mar", so the 5th of that month yields "5 Mar " followed by the year.
     */
    private String dateFormat(Date date) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        String day = String.valueOf(c.get(Calendar.DAY_OF_MONTH));

        String m = String.valueOf(date.getMonth() + 1);
        String y = String.valueOf(c.get(Calendar.YEAR));
        String month = "";

        if (m.equals("01") || m.equals("1")) {
            month = "Jan";
        } else if (m.equals("02") || m.equals("2")) {
            month = "Feb";
        } else if (m.equals("03") || m.equals("3")) {
            month = "Mar";
        } else if (m.equals("04") || m.equals("4")) {
            month = "Apr";
        } else if (m.equals("05") || m.equals("5")) {
            month = "May";
        } else if (m.equals("06") || m.equals("6")) {
            month = "Jun";
        } else if (m.equals("07") || m.equals("7")) {
            month = "Jul";
        } else if (m.equals("08") || m.equals("8")) {
            month = "Aug";
        } else if (m.equals("09") || m.equals("9")) {
            month = "Sep";
        } else if (m.equals("10")) {
            month = "Oct";
        } else if (m.equals("11")) {
            month = "Nov";
        } else if (m.equals("12")) {
            month = "Dec";
        }

        return day + " " + month + " " + y;
    }


    /**
     * Resolves every child view once, when the row is inflated, so binding does no view lookups.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {

        ImageView iv_loanLogo;
        TextView tv_bankType, tv_loanTime, tv_loanAccounts, tv_loanPurpose, tv_loanDecline;
        RelativeLayout relativeLayout;


        public MyViewHolder(@NonNull View itemView) {
            super(itemView);

            iv_loanLogo = itemView.findViewById(R.id.iv_loanLogo);
            tv_bankType = itemView.findViewById(R.id.tv_bank_type);
            tv_loanAccounts = itemView.findViewById(R.id.tv_loanAccounts);
            tv_loanPurpose = itemView.findViewById(R.id.tv_loanPurpose);
            tv_loanTime = itemView.findViewById(R.id.tv_loanTime);
            tv_loanDecline = itemView.findViewById(R.id.tv_loanDecline);
            relativeLayout = itemView.findViewById(R.id.relative_layout);

        }


    }
}
