package com.prilalia.app.component;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.prilalia.app.R;

/**
 * A {@link DialogFragment} Class.
 */
public class Popup extends DialogFragment implements View.OnClickListener {


    private OnFragmentInteractionListener mListener;

    /**
     * Read from the arguments in onCreateDialog, so each Popup, also one that Android recreates
     * after a rotation or process restore, builds the layout and uses the listener source that its
     * newInstance call gave it.
     */
    int viewResource;
    boolean parentFragmentExists;
    Dialog dialog;
    Context context;
    View layoutView;
    Window dialogWindow;
    RelativeLayout containerView;
    ImageButton closeButton;

    OnFragmentInteractionListener interactionListener;




    /**
     * @param customViewId Pass layout resource id
     * @return A new instance of fragment Popup.
     */
    public static Popup newInstance(int customViewId) {
        Popup fragment = new Popup();
        Bundle args = new Bundle();
        args.putInt("viewResource", customViewId);
        args.putBoolean("parentFragmentExists", false);
        fragment.setArguments(args);
        return fragment;
    }


    /**
     * Use this factory method to create a new instance of this fragment just pass parent param as true.
     *
     * @param customViewId               Pass layout resource id
     * @param isFragmentInsideFragment   Pass true or false
     * @return A new instance of fragment Popup.
     */
    public static Popup newInstance(int customViewId, boolean isFragmentInsideFragment) {
        Popup fragment = new Popup();
        Bundle args = new Bundle();
        args.putInt("viewResource", customViewId);
        args.putBoolean("parentFragmentExists", isFragmentInsideFragment);
        fragment.setArguments(args);
        return fragment;
    }

    public Popup() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The arguments are read in onCreateDialog, each time a dialog is built.
        getArguments();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        viewResource = getArguments().getInt("viewResource");
        parentFragmentExists = getArguments().getBoolean("parentFragmentExists");
        dialog = new Dialog(getActivity());
        dialogWindow = dialog.getWindow();
        // requestFeature must come before setContentView below, or the window throws
        // AndroidRuntimeException.
        dialogWindow.requestFeature(Window.FEATURE_NO_TITLE);
        // Back presses and outside touches do not close it; only the close button or closeDialog()
        // does.
        setCancelable(false);

        createView(getActivity().getLayoutInflater(), null);

        // Whichever host is chosen must implement OnFragmentInteractionListener, or the cast
        // throws ClassCastException. A null host fails at onFragmentCreateView.
        if(parentFragmentExists) {
            interactionListener = (OnFragmentInteractionListener) getParentFragment();
        }
        else{
            interactionListener = (OnFragmentInteractionListener) getActivity();
        }

        dialog.setContentView(layoutView);

        // Called after the content is set and before the dialog is shown, so the host can look up
        // views through getLayoutView().
        interactionListener.onFragmentCreateView();
        return dialog;
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        // The close button also reports onDismissDialog in onClick, so a listener may receive it
        // more than once per close.
        interactionListener.onDismissDialog();
    }

    public View createView(LayoutInflater inflater, ViewGroup container) {

        // With a null container, XML root layout params are dropped. That is why the prompt view
        // gets explicit MATCH_PARENT/WRAP_CONTENT params.
        layoutView = inflater.inflate(R.layout.fragment_popup, container, false);

        View promptView = inflater.inflate(viewResource, container, false);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        promptView.setLayoutParams(layoutParams);


        // Must run before addView, since containerView is null until it is looked up.
        initializeViews();

        registerEvents();

        containerView.addView(promptView);

        return layoutView;
    }

    public void initializeViews() {

        containerView = layoutView.findViewById(R.id.container);
        closeButton = layoutView.findViewById(R.id.close_popup);

    }

    public void registerEvents() {

        closeButton.setOnClickListener(this);

    }


    public void closeDialog() {
        dismiss();

    }

    @Override
    public Dialog getDialog() {
        // Every call resets the fields to 0 and false. onCreateDialog reads them again from the
        // arguments, so a dialog built later still gets its layout.
        parentFragmentExists = false;
        viewResource = 0;
        return dialog;
    }

    public View getLayoutView() {

        return layoutView;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.context = context;
        // mListener is only set when the host implements the interface. Callbacks go through
        // interactionListener instead.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        if (dialog != null) {
            // Sized in onStart, once the window exists for display. The transparent background and
            // bottom gravity give a full-width sheet at the screen bottom, shaped by the layout
            // itself.
            dialogWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialogWindow.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            dialogWindow.setGravity(Gravity.BOTTOM);

            int width = ViewGroup.LayoutParams.MATCH_PARENT;
            int height = ViewGroup.LayoutParams.WRAP_CONTENT;
            dialogWindow.setLayout(width, height);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }


    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.close_popup) {
            closeDialog();
            interactionListener.onDismissDialog();
        }
    }


    public interface OnFragmentInteractionListener {
        void onFragmentCreateView();

        void onDismissDialog();
    }
}
