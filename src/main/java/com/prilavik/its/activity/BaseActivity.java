/*
 * Base for the kiosk activities. It wraps every context in the kiosk theme and, in onCreate, sets
 * up a fullscreen, always-on, no-title window. onCreate also registers the activity with
 * ActivityUtils and saves the current PreferenceUtils.language. Each onResume compares that saved
 * value with the shared one and restarts the activity if they differ, which is how switchLanguage
 * reaches other open screens. Key events go to ScannerInput before normal dispatch.
 */
package com.prilavik.its.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.prilavik.its.KioskTheme;
import com.prilavik.its.scan.ScannerInput;
import com.bbwxandroid.itssbapp.util.ActivityUtils;
import com.bbwxandroid.itssbapp.util.PreferenceUtils;

import java.util.Locale;

public abstract class BaseActivity extends Activity {

    protected Context context;
    public Resources resources;
    public Configuration config;
    protected String language;
    protected AlertDialog dialog;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Apply the kiosk theme to every activity
        super.attachBaseContext(KioskTheme.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature only works before content is added, so subclasses must call
        // super.onCreate before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        hideBottomUIMenu();
        initConfig();
        resources = getResources();
        // Keeps the live Configuration object, which switchLanguage changes in place.
        config = resources.getConfiguration();
        context = this;
        ActivityUtils.getInstance().addActivity(this);
        // Saves the language in use when this screen was built, for the check in onResume.
        language = PreferenceUtils.language;
    }

    /**
     * Let the hardware-scanner input consume its keystrokes before normal key dispatch.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {  // 加这个事件集中处理中心
        // Returning true consumes the event, so scanner keystrokes never reach focused views or
        // the default handling.
        if (ScannerInput.swallow(event)) return true;  // 直接拦截外设扫码枪事件
        return super.dispatchKeyEvent(event);
    }

    /**
     * refresh page
     */
    protected void refresh() {
        // Restarts with the same intent, so extras survive; the new instance builds its views
        // under the current locale.
        Intent intent = getIntent();
        finish();
        startActivity(intent);
    }

    private void initConfig() {

    }

    /**
     * Switch the app locale; any other code falls back to Simplified Chinese.
     *
     * @param language zh-CN; zh-TW; en-US; ar-EG,
     */
    protected void switchLanguage(String language) {
        // Needs onCreate to have run, because resources and config are set there; a null language
        // throws on the string switch.
        DisplayMetrics dm = resources.getDisplayMetrics();
        switch (language) {
            case "zh-TW":
                config.locale = Locale.TRADITIONAL_CHINESE;
                break;
            case "en-US":
                config.locale = Locale.ENGLISH;
                break;
            case "ar-EG":
                config.locale = new Locale("ar", "EG");
                break;
            default:
                // For example, "fr-FR" shows Simplified Chinese, while "fr-FR" itself is still
                // stored below.
                config.locale = Locale.SIMPLIFIED_CHINESE;
                break;
        }
        resources.updateConfiguration(config, dm);
        // This activity's own language field keeps the old value, so its next onResume, like that
        // of every other open activity, sees a mismatch and refreshes.
        PreferenceUtils.language = language;
    }

    /**
     * Hide bottom UI menu
     */
    protected void hideBottomUIMenu() {
        //隐藏虚拟按键，并且全屏
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                View.SYSTEM_UI_FLAG_FULLSCREEN |
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                View.SYSTEM_UI_FLAG_IMMERSIVE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!language.equals(PreferenceUtils.language)) {  // UI 中的语言状态有变化
            refresh();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the addActivity in onCreate so the registry does not keep destroyed activities.
        ActivityUtils.getInstance().removeActivity(this);
    }

    public void showPopupDialog(final Context context, String tips) {  // 统一处理 Exception 顶层异常提示面板
        try {
            // One dialog per activity is reused and only its message is replaced.
            if (dialog == null) {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setMessage(tips); //设置内容
                dialog = builder.create();
            }else {
                dialog.setMessage(tips);
            }
            dialog.show();
        }catch (Exception e){
            // If show fails, the dialog is rebuilt from the passed context and shown once more; a
            // second failure is not caught.
            dialog = null;
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setMessage(tips); //设置内容
            dialog = builder.create();
            dialog.show();
        }
    }
}
