package com.ralvevel.library.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * Toasts that replace each other: a new message cancels the one on screen.
 */
public class Toastor {

    private static Toast sToast;

    private final Context context;

    public Toastor(Context context) {
        this.context = context.getApplicationContext();
    }

    public void showSingletonToast(int resId) {
        showSingletonToast(context.getString(resId));
    }

    public void showSingletonToast(String text) {
        if (sToast != null)
            sToast.cancel();
        sToast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
        sToast.show();
    }
}
