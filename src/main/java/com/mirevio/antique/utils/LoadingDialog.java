package com.mirevio.antique.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import com.mirevio.antique.R;
import com.mirevio.antique.view.RoundProgressBar;

/**
 * Loading dialog that inflates its tips layout in onCreate and shows the constructor's message
 * beside a RoundProgressBar, which callers reach through getProgressbar. The views exist only once
 * the dialog has been created or shown, so getProgressbar returns null before that.
 */
public class LoadingDialog extends AlertDialog {

    private TextView tips_loading_msg;
    private RoundProgressBar progressbar;
    private String message = null;

    public LoadingDialog(Context context) {
        super(context);
        message="载入中";
    }

    public LoadingDialog(Context context,int theme,String message) {
        super(context, theme);
        this.message = message;
        setCancelable(true);
    }

    public LoadingDialog(Context context,String message) {
        super(context);
        this.message = message;
        setCancelable(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_tips_loading);
        tips_loading_msg = (TextView) findViewById(R.id.tips_loading_msg);
        progressbar = (RoundProgressBar) findViewById(R.id.progressbar);
        // The message is applied here rather than in a constructor because the text view exists
        // only after setContentView.
        tips_loading_msg.setText(message);
    }

    public RoundProgressBar getProgressbar() {
        return progressbar;
    }
}
