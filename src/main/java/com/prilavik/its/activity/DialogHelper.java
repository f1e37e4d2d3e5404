/*
 * Process-wide singleton that keeps three separate AlertDialog slots, each used by its own show
 * method and dismissed by its own hide method. Each show method reuses the dialog in its slot and
 * only swaps the message. It builds a new dialog from the passed context when the slot is empty or
 * when showing throws. clear dismisses and drops all three, so the next show uses a fresh context.
 */
package com.prilavik.its.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.TypedValue;
import android.widget.TextView;

public class DialogHelper {
    private static DialogHelper instance;
    private Context context;
    /**
     * Used only by showPopupDialog; while it is non-null, later context arguments are ignored
     * because the old dialog is reused.
     */
    private AlertDialog dialog;
    /**
     * Slot for showPopupDialog1; dialog3 is the slot for showPopupDialog2.
     */
    private AlertDialog dialog2;
    private AlertDialog dialog3;

    private DialogHelper() {
    }

    public static DialogHelper getInstance() {
        if (instance == null) {
            instance = new DialogHelper();
        }
        return instance;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void showPopupDialog(final Context context, String tips) {
        try {
            if (dialog == null) {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                // The listener does nothing, so the button just closes the dialog, as AlertDialog
                // buttons do by default.
                builder.setMessage(tips).setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }); //设置内容
                dialog = builder.create();
            } else {
                dialog.setMessage(tips);
            }
            dialog.show();
        } catch (Exception e) {
            dialog = null;
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setMessage(tips).setPositiveButton("确定", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                }
            }); //设置内容
            dialog = builder.create();
            dialog.show();
        }

        // Looked up after show(), once the dialog's views exist; the 36sp size is applied on every
        // call, and nothing is changed if the view is missing.
        TextView messageView = dialog.findViewById(android.R.id.message);
        if (messageView != null) {
            messageView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 36);
        }
    }

    /**
     * Like showPopupDialog, but with no button and the default text size, so it closes only by
     * cancel or through hide2.
     */
    public void showPopupDialog1(Context context, String tips) {
        try {
            if (dialog2 == null) {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setMessage(tips); //设置内容
                dialog2 = builder.create();
            } else {
                dialog2.setMessage(tips);
            }
            dialog2.show();
        } catch (Exception e) {
            dialog2 = null;
            // The fallback builds on the context passed in, as showPopupDialog does.
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setMessage(tips); //设置内容
            dialog2 = builder.create();
            dialog2.show();
        }

    }

    public void showPopupDialog2(Context context, String tips) {
        try {
            if (dialog3 == null) {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setMessage(tips); //设置内容
                dialog3 = builder.create();
            } else {
                dialog3.setMessage(tips);
            }
            dialog3.show();
        } catch (Exception e) {
            dialog3 = null;
            // Same as above: the fallback uses the context passed in.
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setMessage(tips); //设置内容
            dialog3 = builder.create();
            dialog3.show();
        }

    }

    /**
     * Dismisses but keeps the dialog, so the next showPopupDialog reuses it, along with its
     * original context.
     */
    public void hide() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    public void hide2() {
        if (dialog2 != null) {
            dialog2.dismiss();
        }
    }

    public void hide3() {
        if (dialog3 != null) {
            dialog3.dismiss();
        }
    }

    public void clear() {
        hide();
        hide2();
        hide3();
        // Dropping the references makes each show method build a new dialog on its next call.
        dialog = null;
        dialog2 = null;
        dialog3 = null;
    }
}
