/*
 * Shows one card per ConsentHistory entry, with its account count, a fixed loan-purpose string, an
 * approval date and an ending date taken from the model. onCreateViewHolder inflates the row, and
 * MyViewHolder looks up its views once, so onBindViewHolder only sets text and a click listener.
 * Tapping a card opens ConsentDetails with the entry's id when InternetStatus reports a
 * connection, and otherwise shows its offline alert. The list is kept by reference, not copied, so
 * the caller must notify the adapter after changing it.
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
import com.prilalia.app.activity.ConsentDetails;
import com.prilalia.app.model.ConsentHistory;
import com.prilalia.app.utils.InternetStatus;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class ConsentHistoryAdapter extends RecyclerView.Adapter<ConsentHistoryAdapter.MyViewHolder> {

    Context context;
    ArrayList<ConsentHistory> list;

    public ConsentHistoryAdapter(Context context, ArrayList<ConsentHistory> list){
        this.context = context;
        this.list = list;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Passing parent with attachToRoot false gives the row the parent's layout params, while
        // leaving RecyclerView to attach the view itself.
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = layoutInflater.inflate(R.layout.consent_histiry_list, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        Calendar date = Calendar.getInstance();
        date.setTime(new Date());
        // The count is turned into text by concatenation, so 3 gives "3 Accounts".
        holder.tv_loanAccounts.setText(list.get(position).getNumOfAccounts() + " Accounts");
        holder.tv_loanPurpose.setText(context.getResources().getText(R.string.loan_purpose));
        // The English prefixes and the "6 Months" duration are fixed here, whatever the entry
        // holds; only the trailing value comes from the model.
        holder.tv_loanDecline.setText("Approved on " +list.get(position).getLoanDecline());
        holder.tv_loanTime.setText("6 Months, Ending on " +list.get(position).getLoanTime());
        
        // A new listener is set on every bind, so a recycled holder never keeps the handler of the
        // row it showed before.
        holder.relativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (InternetStatus.isInternetOn(context)) {
                    Intent goToConsentDetails = new Intent(context, ConsentDetails.class);
                    // The item is looked up when the card is tapped, using the position given to
                    // this bind, and its id goes under the key "CONSENT_ID".
                    goToConsentDetails.putExtra("CONSENT_ID", list.get(position).getId());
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
     * Caches the row's child views so that binding does not repeat findViewById for each item.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {

        ImageView iv_loanLogo;
        TextView tv_bankType, tv_loanAccounts,tv_loanDecline,tv_loanPurpose,tv_loanTime;
        RelativeLayout relativeLayout;

        public MyViewHolder(@NonNull View itemView) {
            super(itemView);

            this.iv_loanLogo = itemView.findViewById(R.id.iv_loanLogo);
            this.tv_bankType = itemView.findViewById(R.id.tv_bank_type);
            this.tv_loanAccounts = itemView.findViewById(R.id.tv_loanAccounts);
            this.tv_loanPurpose = itemView.findViewById(R.id.tv_loanPurpose);
            this.tv_loanTime = itemView.findViewById(R.id.tv_loanTime);
            this.tv_loanDecline = itemView.findViewById(R.id.tv_loanDecline);
            this.relativeLayout = itemView.findViewById(R.id.relative_layout);
        }
    }

    /**
     * Adds the given number of calendar months to the current time; a negative count moves back.
     * Calendar clamps the day to the target month's length, so 31 January plus 1 gives the last
     * day of February.
     */
    public static Date getDateMonthsAfter(int numOfMonthsAfter) {
        Calendar c = Calendar.getInstance();
        c.setTime(new Date());
        c.add(Calendar.MONTH, 1 * numOfMonthsAfter);
        return c.getTime();
    }

    /**
     * Builds a "day Mon year" string. The day and year come from the current calendar, and only
     * the month comes from the given date.
     */
    private String dateFormat(Date date){
        Calendar calendarDate = Calendar.getInstance();
        int day = calendarDate.get(Calendar.DATE);
        String month = "";
        // Date.getMonth is zero-based, so adding 1 gives "1" to "12" with no leading zero. For
        // January through September, only the single-digit comparison can match.
        String monthNumber = String.valueOf(date.getMonth()+1);
        String year = String.valueOf(calendarDate.get(Calendar.YEAR));

        String dayNumber = String.valueOf(day);

        if (monthNumber.equals("01") || monthNumber.equals("1")) {
            month = "Jan";
        } else if (monthNumber.equals("02") || monthNumber.equals("2")) {
            month = "Feb";
        } else if (monthNumber.equals("03") || monthNumber.equals("3")) {
            month = "Mar";
        } else if (monthNumber.equals("04") || monthNumber.equals("4")) {
            month = "Apr";
        } else if (monthNumber.equals("05") || monthNumber.equals("5")) {
            month = "May";
        } else if (monthNumber.equals("06") || monthNumber.equals("6")) {
            month = "Jun";
        } else if (monthNumber.equals("07") || monthNumber.equals("7")) {
            month = "Jul";
        } else if (monthNumber.equals("08") || monthNumber.equals("8")) {
            month = "Aug";
        } else if (monthNumber.equals("09") || monthNumber.equals("9")) {
            month = "Sep";
        } else if (monthNumber.equals("10")) {
            month = "Oct";
        } else if (monthNumber.equals("11")) {
            month = "Nov";
        } else if (monthNumber.equals("12")) {
            month = "Dec";
        }

        // For example, day 5, month index 2 and year 2030 trace to "5 Mar 2030"; a month outside 1
        // to 12 leaves the month part empty.
        dayNumber = dayNumber + " " + month + " " + year;

        return dayNumber;
    }


}
