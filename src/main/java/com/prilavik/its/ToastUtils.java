package com.prilavik.its;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

public class ToastUtils {
    static Toast toast;

    public static void show(Context context,String info){
        try {
            // One shared toast is reused, so a new message replaces the text on screen instead of
            // queueing another toast.
            if (toast != null) {
                toast.setText(info);
            } else {
                toast = Toast.makeText(context, info, Toast.LENGTH_SHORT);
            }
            toast.show();
        }catch (Exception e){
            // Fallback for a thread with no Looper: the toast is shown from the main thread, so the
            // calling thread returns to its work.
            new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(context,info,Toast.LENGTH_SHORT).show());
        }

    }


}
