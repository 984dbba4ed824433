/*
 * Shows a two-button confirmation dialog and reports the user's choice through SureBtnClick.
 */
package com.briravio.kjzApp.util;

import android.app.Activity;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

/**
 * 弹窗
 */
public class PopupWindowUtil {

    public interface SureBtnClick {
        void sureClick();

        void cancelClick();
    }

    /**
     * 二次确认弹窗
     */
    public static void showAgainSureDialog(Activity activity, String msg, final SureBtnClick click) {
        // The dialog is shown at once and not returned to the caller. Closing it by back or an
        // outside tap calls neither method, because only the two button listeners call click.
        // click must be non-null.
        new AlertDialog.Builder(activity)
                .setMessage(msg)
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        click.cancelClick();
                    }
                })
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        click.sureClick();
                    }
                })
                .show();
    }
}
