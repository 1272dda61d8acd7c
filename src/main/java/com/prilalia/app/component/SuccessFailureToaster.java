/*
 * Shows a full-width popup pinned to the top of the screen, with a see-through window and no
 * dimming. The constructor inflates the layout, looks up its views, wraps it in an AlertDialog,
 * styles the window, and then picks the background and icon once from the status string. Each
 * showDialog call sets the text, closes any popup already showing, shows it again and schedules it
 * to close after five seconds on a Handler that is created lazily and then reused.
 */
package com.prilalia.app.component;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.prilalia.app.R;

public class SuccessFailureToaster {
    Context context;
    AlertDialog infoDialog;
    View layout;
    ImageView imageView;
    TextView textView;
    String statusInfo;
    RelativeLayout parentRelative;
    Handler handler;

    public SuccessFailureToaster(Context context, String statusInfo) {
        this.context = context;
        LayoutInflater mInflater = LayoutInflater.from(context);
        this.statusInfo = statusInfo;
        // With a null parent, the root element's layout_* attributes are not applied at inflation;
        // the dialog window's own layout below sets the size instead.
        layout= mInflater.inflate(R.layout.fragment_success_failure_toaster, null);
        findViews();
        setClicks();

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context).setView(layout);
        infoDialog = alertDialogBuilder.create();

        // The clear window background, transparent decor view and zero dim amount together leave
        // only the layout's own drawable visible, without darkening the screen behind it.
        infoDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.argb(0, 255, 255, 255)));
        infoDialog.getWindow().getDecorView().setBackgroundResource(android.R.color.transparent);
        infoDialog.getWindow().setDimAmount(0);

        infoDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;

        // Full width, content height and top gravity make the dialog sit as a banner across the
        // top rather than centred.
        infoDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT , WindowManager.LayoutParams.WRAP_CONTENT);
        infoDialog.getWindow().setGravity(Gravity.TOP);
        // This needs the views from findViews. Any status other than "success" or "failure" keeps
        // the layout's default background and image.
        setStatusInfoTextImage();

    }

    private void setClicks() {

    }

    private void findViews() {
        imageView = layout.findViewById(R.id.iv_success);
        textView = layout.findViewById(R.id.tv_success);
        parentRelative = layout.findViewById(R.id.relative_parent);
    }

    private void setStatusInfoTextImage() {
        if(statusInfo.equals("success"))
        {
            parentRelative.setBackgroundResource(R.drawable.success_drawable);
            imageView.setImageResource(R.drawable.ic_popup_success);

        }
        else if(statusInfo.equals("failure"))
        {
            parentRelative.setBackgroundResource(R.drawable.failure_drawable);
            imageView.setImageResource(R.drawable.ic_popup_error);

        }
    }

    /**
     * The int is used as a string resource id, for example R.string.account_delink_success. The
     * String overload below shows its text as given.
     */
    public void showDialog(int statusCode) {
        textView.setText(statusCode);
        autoHideDialog();
    }
    public void showDialog(String statusCode) {
        textView.setText(statusCode);
        autoHideDialog();
    }

    private void autoHideDialog() {
        // Closing first means a repeat call while the popup is up re-shows it and restarts the
        // timer.
        dismissDialog();

            if (infoDialog != null){
                infoDialog.show();
                // The no-argument Handler binds to the calling thread's Looper, so the first
                // showDialog call must run on a thread that has one, usually the main thread.
                if (handler == null) handler = new Handler();
                // An earlier timer is cancelled, so each popup stays up its own five seconds.
                handler.removeCallbacksAndMessages(null);
                handler.postDelayed(() -> {
                    if (infoDialog.isShowing()){
                        dismissDialog();
                    }
                }, 5000);
            }
    }

    public void dismissDialog(){
        // Any exception from dismiss is printed and swallowed, so callers, including the delayed
        // timer, never receive it.
        try {
            if (infoDialog != null && infoDialog.isShowing())
                infoDialog.dismiss();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public boolean isShowing(){
        return infoDialog.isShowing();
    }
}
