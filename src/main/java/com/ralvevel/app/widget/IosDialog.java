package com.ralvevel.app.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

/**
 * Alert with a title, a message, a cancel button and one button per entry of others.
 */
public class IosDialog {

    public interface OnAlertViewClickListener {
        /** an entry of others was tapped */
        void confirm(String result);

        /** the cancel button was tapped, or the dialog was cancelled */
        void cancel();
    }

    /**
     * style: kept for the callers; every style is drawn as a centred alert. The first two
     * entries of others take the dialog's positive and neutral buttons, any further ones are
     * stacked below the message.
     */
    public static AlertDialog showAlertView(Context context, int style, String title, String message, String cancel,
                                            final String[] others, boolean cancelable, boolean cancelOnTouchOutside,
                                            final OnAlertViewClickListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context).setTitle(title).setMessage(message);
        if (cancel != null) {
            builder.setNegativeButton(cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    listener.cancel();
                }
            });
        }
        if (others != null && others.length > 0)
            builder.setPositiveButton(others[0], confirm(listener, others[0]));
        if (others != null && others.length > 1)
            builder.setNeutralButton(others[1], confirm(listener, others[1]));
        LinearLayout more = new LinearLayout(context);
        more.setOrientation(LinearLayout.VERTICAL);
        if (others != null && others.length > 2)
            builder.setView(more);
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                listener.cancel();
            }
        });
        final AlertDialog dialog = builder.create();
        for (int i = 2; others != null && i < others.length; i++) {
            final String entry = others[i];
            Button b = new Button(context);
            b.setText(entry);
            b.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    listener.confirm(entry);
                }
            });
            more.addView(b);
        }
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

    private static DialogInterface.OnClickListener confirm(final OnAlertViewClickListener listener, final String entry) {
        return new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                listener.confirm(entry);
            }
        };
    }
}
