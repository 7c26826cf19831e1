/*
 * Shows a centered popup holding a description from the loading layout, and hides it again. The
 * popup is kept in a static field, so hiddenPop can only reach the one shown last.
 */
package com.mirevio.antique.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.mirevio.antique.R;

public class PopUtls {

    private static PopupWindow popupWindow ;
    private static AlertDialog dialog ;

    private static void showPopupWindow(Activity activity , View view , String desc){
        View contentView = LayoutInflater.from(activity).inflate(R.layout.loading_progress, null);
        TextView tv_desc = (TextView) contentView.findViewById(R.id.tv_desc);
        tv_desc.setText(desc);
        // The fourth argument makes the popup focusable, so while it is shown it takes touch and
        // key input away from the activity.
        popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        /** 设置窗口可以触摸 */
        popupWindow.setTouchable(true);
        /** 设置背景 */
        popupWindow.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.progress_shape));
        popupWindow.setFocusable(true);
        /** 设置展示位置 */
        popupWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
    }

    /**
     * hidden popupwindow
     */
    private static void hiddenPop(){
        // Both checks make a call before any popup exists, or after it has closed, do nothing.
        if(popupWindow != null && popupWindow.isShowing()){
            popupWindow.dismiss();
        }
    }

}
