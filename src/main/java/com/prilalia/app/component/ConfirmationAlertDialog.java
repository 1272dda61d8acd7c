/*
 * Builds and immediately shows a themed alert dialog with either one neutral button or a positive
 * and negative pair, all set up inside the constructor. Each constructor stores the PopupActions
 * callback and registers its buttons with handleButtonClick. initPopup then sets the title,
 * message and cancelability before creating and showing the dialog. Any button click passes the
 * DialogInterface button constant to the callback and then dismisses the dialog. Callers make no
 * show() call; constructing an instance is enough.
 */
package com.prilalia.app.component;

import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import com.prilalia.app.interfaces.PopupActions;

public class ConfirmationAlertDialog extends AlertDialog.Builder {

    PopupActions popupActions;

    public ConfirmationAlertDialog(@NonNull Context context, int themeResId, String title, String message, Boolean isCancelable, String neutral_btn, final PopupActions popupActions) {
        super(context, themeResId);
        this.popupActions = popupActions;
        setNeutralButton(neutral_btn, (dialog, which) -> handleButtonClick(dialog, which));
        // Runs after the buttons are set, because create() in showPopup builds the dialog from
        // whatever the builder holds at that moment.
        initPopup(title, message, isCancelable);
    }

    public ConfirmationAlertDialog(@NonNull Context context, int themeResId, String title, String message, Boolean isCancelable, String positive_btn, String negative_btn, final PopupActions popupActions) {
        super(context, themeResId);
        this.popupActions = popupActions;
        setPositiveButton(positive_btn, (dialog, which) -> handleButtonClick(dialog, which));
        setNegativeButton(negative_btn, (dialog, which) -> handleButtonClick(dialog, which));
        initPopup(title, message, isCancelable);
    }

    private void initPopup(String title, String message, Boolean isCancelable) {

        setPopupProperties(title, message, isCancelable);
        showPopup();
    }

    private void setPopupProperties(String title, String message, Boolean isCancelable) {
        setTitle(title);
        setMessage(message);
        setCancelable(isCancelable);
    }

    private void showPopup() {
        AlertDialog dialogue = create();
        dialogue.show();

        // show() must come first, since the buttons are looked up on the shown dialog. The neutral
        // button is read even in the two-button form, and its parent, cast to LinearLayout, is
        // right-aligned and has its second child hidden.
        Button neutralBtn = dialogue.getButton(DialogInterface.BUTTON_NEUTRAL);
        LinearLayout parent = (LinearLayout) neutralBtn.getParent();
        parent.setGravity(Gravity.RIGHT | Gravity.END);
        parent.getChildAt(1).setVisibility(View.GONE);
    }

    /**
     * Method used to handle popup button events like Ok and Cancel (negative and positive)
     *
     * @param dialog the dialog to dismiss
     * @param which  use to identify button clicked position
     */
    private void handleButtonClick(DialogInterface dialog, int which) {
        popupActions.onPopupActions(which);
        dialog.dismiss();
    }
}
