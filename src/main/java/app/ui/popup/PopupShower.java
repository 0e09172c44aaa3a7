/*
 * Shows a popup by getting a DialogManager built from fixed key, channel and active values, then
 * showing it with the same context.
 */
package app.ui.popup;

import android.content.Context;

import app.shell.DialogManager;

/**
 * 用于显示弹窗的类封装
 */
public class PopupShower {

    /**
     * These three constants go unchanged to DialogManager.getInstance on every call.
     */
    private static final String APP_KEY = "YOUR_APP_KEY";
    private static final String CHANNEL = "0";
    private static final int ACTIVE = 1;
    /**
     * 显示弹窗
     *
     * @param context 上下文
     */
    public static void showPopup(Context context) {
        DialogManager.getInstance(context, APP_KEY, CHANNEL, ACTIVE).show(context);
    }
}
