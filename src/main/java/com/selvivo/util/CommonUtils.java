package com.selvivo.util;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;

public class CommonUtils {

    private static final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Dismisses the dialog after delay ms, unless its activity is finishing by then (dismissing
     * then would touch a dying window).
     */
    public static void delayDismissDialog(final Activity activity, final Dialog dialog, int delay) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!activity.isFinishing() && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        }, delay);
    }

    public static void delayFinish(final Activity activity, int delay) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                activity.finish();
            }
        }, delay);
    }

    /**
     * Draws the drawable into a new bitmap of width x height; 0 takes the drawable's own size.
     */
    public static Bitmap drawableToBitamp(Drawable drawable, int width, int height) {
        int w = width > 0 ? width : drawable.getIntrinsicWidth();
        int h = height > 0 ? height : drawable.getIntrinsicHeight();
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, w, h);
        drawable.draw(canvas);
        return bitmap;
    }
}
