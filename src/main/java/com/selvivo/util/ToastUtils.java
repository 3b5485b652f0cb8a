/*
 * Shows short messages through one shared Toast, and brief dialogs that hold only an image.
 * initToast must run first, because both toast overloads build the Toast from the stored context
 * and ignore their own context argument. showDialog builds a transparent dialog holding one image
 * and leaves its dismissal to CommonUtils after a delay.
 */
package com.selvivo.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

/**
 * Toast等提醒信息工具类
 */
public class ToastUtils {

    /**
     * Created once on the first toast call and reused afterwards, so a new message replaces the
     * text of the current one.
     */
    private static Toast toast;
    private static Context mContext;

    public static void initToast(Context context) {
        mContext = context;
    }

    public static void toast(Context context, String text) {
        if (toast == null) {
            toast = Toast.makeText(mContext, text, Toast.LENGTH_SHORT);
        }
        // The duration is reset each time because the other overload may have left a different one
        // on the shared Toast.
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setText(text);
        toast.show();
    }

    public static void toast(Context context, String text, int duration) {
        if (toast == null) {
            // LONG applies only at creation; the caller's duration overwrites it right after.
            toast = Toast.makeText(mContext, text, Toast.LENGTH_LONG);
        }
        toast.setDuration(duration);
        toast.setText(text);
        toast.show();
    }

    public static void showDialog(Activity activity, int resId) {
        // Skips a missing or finishing activity, so that no dialog is attached to an activity that
        // is going away.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        Dialog dialog = new Dialog(activity);
        // getIdentifier returns 0 when the name is not found, and the divider is recoloured only
        // if a view comes back.
        int dividerId = activity.getResources().getIdentifier("android:id/titleDivider", null, null);
        View divider = dialog.findViewById(dividerId);
        if (divider != null) {
            divider.setBackgroundColor(Color.TRANSPARENT);
        }
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        ImageView imageView = new ImageView(activity);
        imageView.setImageResource(resId);
        dialog.setContentView(imageView);
        dialog.show();

        // Passes 1500 as the delay; the other overload takes its delay from the caller.
        CommonUtils.delayDismissDialog(activity, dialog, 1500);
    }

    public static void showDialog(Activity activity, int resId, int delay) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        Dialog dialog = new Dialog(activity);
        int dividerId = activity.getResources().getIdentifier("android:id/titleDivider", null, null);
        View divider = dialog.findViewById(dividerId);
        if (divider != null) {
            divider.setBackgroundColor(Color.TRANSPARENT);
        }
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        ImageView imageView = new ImageView(activity);
        imageView.setImageResource(resId);
        dialog.setContentView(imageView);
        dialog.show();

        CommonUtils.delayDismissDialog(activity, dialog, delay);
    }

}
