package com.mirevio.antique.utils;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.mirevio.antique.R;

/**
 * The one "loading" dialog of the app: a screen starts it before a request and the reply handlers
 * stop it, whether or not one is showing.
 */
public class ProgressDialog {

    private static class ProgressDialogHolder {
        public static final ProgressDialog INSTANCE = new ProgressDialog();
    }

    private Dialog dialog;

    public static ProgressDialog getInstance() {
        return ProgressDialogHolder.INSTANCE;
    }

    /**
     * Shows the dialog with the message over the given screen. A dialog still showing from an
     * earlier call is closed first, so there is never more than one.
     */
    public void startProgressDialog(Context context, String message) {
        stopProgressDialog();
        dialog = new Dialog(context, R.style.CustomProgressDialog);
        dialog.setContentView(R.layout.customprogressdialog);
        dialog.setCanceledOnTouchOutside(false);
        TextView tv_msg = (TextView) dialog.findViewById(R.id.id_tv_loadingmsg);
        tv_msg.setText(message);
        dialog.show();
    }

    /**
     * Closes the dialog if one is showing; does nothing otherwise.
     */
    public void stopProgressDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = null;
    }

}
