/*
 * Shows a two-button alert dialog and reports which button was pressed to the host. getInstance
 * passes the id, title, message and button labels through the fragment arguments. onAttach casts
 * the host context to SimpleDialogCallbackListener, and onCreateDialog copies the arguments into
 * fields before building the dialog. Each callback receives the stored dialogId, so one host can
 * tell several dialogs apart.
 */
package com.garmerex.arc.hzd.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

public class SimpleDialogFragment extends DialogFragment{

    /**
     * Identifies which dialog fired a callback; it stays 0 until read from the arguments.
     */
    private int dialogId = 0;
    private SimpleDialogCallbackListener simpleDialogCallbackListener = null;
    private String title = null;
    private String message = null;
    private String positiveText = null;
    private String negativeText = null;

    /**
     * Public interface to communicate clicked positive and negative buttons to activity
     */
    public interface SimpleDialogCallbackListener {
        public void onPositiveSimpleDialogCallback(int dialogId);
        public void onNegativeSimpleDialogCallback(int dialogId);
    }

    /**
     * The values go into the arguments Bundle rather than fields, so they are restored when the
     * system recreates the fragment.
     */
    public static SimpleDialogFragment getInstance(int dialogId, String title, String message, String positiveText, String negativeText) {
        SimpleDialogFragment fragment = new SimpleDialogFragment();
        Bundle layoutArgument = new Bundle();
        layoutArgument.putInt("extraSimpleDialogId", dialogId);
        layoutArgument.putString("extraTitleAlertDialog", title);
        layoutArgument.putString("extraMessageAlertDialog", message);
        layoutArgument.putString("extraPositiveTextAlertDialog", positiveText);
        layoutArgument.putString("extraNegativeTextAlertDialog", negativeText);
        fragment.setArguments(layoutArgument);
        return fragment;
    }

    /** Overridden methods */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        try {
            // A host that does not implement the interface fails here, and the error message names
            // the context.
            simpleDialogCallbackListener = (SimpleDialogCallbackListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement SimpleDialogCallbackListener");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());

        // Without arguments, or when the activity is not a listener, an empty dialog with no
        // title, message or buttons is returned.
        if(getArguments() != null && getActivity() instanceof SimpleDialogCallbackListener){
            setAttributes(getArguments());

            builder.setTitle(title);
            builder.setMessage(message);

            builder.setPositiveButton(positiveText, (dialog, which) -> {
                simpleDialogCallbackListener.onPositiveSimpleDialogCallback(dialogId);
            });

            builder.setNegativeButton(negativeText, (dialog, which) -> {
                simpleDialogCallbackListener.onNegativeSimpleDialogCallback(dialogId);
            });

            return builder.create();
        }

        return builder.create();
    }

    /**
     * Missing keys read back as 0 for the id and null for the texts.
     */
    private void setAttributes(Bundle args){
        dialogId = args.getInt("extraSimpleDialogId");
        title = args.getString("extraTitleAlertDialog");
        message = args.getString("extraMessageAlertDialog");
        positiveText = args.getString("extraPositiveTextAlertDialog");
        negativeText = args.getString("extraNegativeTextAlertDialog");
    }
}
