/*
 * Shows a one-message notice by reusing the buy-flower dialog layout: the second text line is
 * hidden and both buttons only close the dialog. The built dialog is stored in a static field
 * after it is shown.
 */
package com.mirevio.antique.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.mirevio.antique.R;

public class DialogUtils {

    /**
     * Holds the most recently shown dialog; each dialog's click listeners dismiss their own dialog.
     */
    private static AlertDialog dialog ;

    public static void showDialog(Activity context , String desc){
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        View convertView = context.getLayoutInflater().inflate(R.layout.dialog_buyflower, null);
        TextView tv_contentOne = (TextView) convertView.findViewById(R.id.tv_contentOne);
        TextView tv_contentTwo = (TextView) convertView.findViewById(R.id.tv_contentTwo);
        tv_contentOne.setText(desc);
        // GONE rather than an empty text, so the unused second line takes no space in the layout.
        tv_contentTwo.setVisibility(View.GONE);
        builder.setView(convertView);
        final AlertDialog current = builder.create();
        TextView ok = (TextView) convertView.findViewById(R.id.buy);
        TextView cancel = (TextView) convertView.findViewById(R.id.cancel);
        // Relabels the layout's buy button as a confirmation; like cancel, its listener only
        // dismisses this dialog.
        ok.setText("确定");
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                current.dismiss();
            }
        });
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                current.dismiss();
            }
        });
        current.show();
        dialog = current;
    }

}
