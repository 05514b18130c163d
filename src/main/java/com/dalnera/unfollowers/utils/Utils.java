/*
 * Three static helpers with no shared state: a short toast, a tint for an indeterminate progress
 * bar, and the app icon decoded into a Bitmap.
 */
package com.dalnera.unfollowers.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PorterDuff;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.dalnera.unfollowers.R;

/**
 * Small UI helpers shared by the screens and the reminder.
 */
public class Utils {

    public static void displayToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static void setProgressBarColor(ProgressBar progressBar, int color) {
        // SRC_IN keeps the drawable's shape and replaces its pixels' colour with the given ARGB
        // value.
        progressBar.getIndeterminateDrawable().setColorFilter(color, PorterDuff.Mode.SRC_IN);
    }

    public static Bitmap getAppIconBitmap(Context context) {
        return BitmapFactory.decodeResource(context.getResources(), R.mipmap.app_icon);
    }
}
