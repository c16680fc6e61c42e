package com.ralvevel.app.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;

/**
 * Alert with a title, a message, a cancel button and a confirm button.
 */
public class IosDialog {

    public interface OnAlertViewClickListener {
        /** an entry of others was tapped */
        void confirm(String result);

        /** the cancel button was tapped, or the dialog was cancelled */
        void cancel();
    }

    /**
     * style: kept for the caller; every style is drawn as a centred alert. The first entry of
     * others takes the dialog's positive button.
     */
    public static AlertDialog showAlertView(Context context, int style, String title, String message, String cancel,
                                            final String[] others, boolean cancelable, boolean cancelOnTouchOutside,
                                            final OnAlertViewClickListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context).setTitle(title).setMessage(message);
        builder.setNegativeButton(cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                listener.cancel();
            }
        });
        builder.setPositiveButton(others[0], new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                listener.confirm(others[0]);
            }
        });
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                listener.cancel();
            }
        });
        AlertDialog dialog = builder.create();
        // cancelable: the back key cancels; cancelOnTouchOutside: a tap outside cancels
        dialog.setCancelable(cancelable || cancelOnTouchOutside);
        dialog.setCanceledOnTouchOutside(cancelOnTouchOutside);
        if (!cancelable && cancelOnTouchOutside) {
            dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface d, int keyCode, KeyEvent event) {
                    return keyCode == KeyEvent.KEYCODE_BACK;
                }
            });
        }
        dialog.show();
        return dialog;
    }
}
