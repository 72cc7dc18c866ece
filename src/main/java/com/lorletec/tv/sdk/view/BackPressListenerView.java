/*
 * Adds a 1x1 pixel view to the current activity's window at the top-left corner so it can catch
 * the Back key for the game. The constructor takes the activity from SDKManager and calls init,
 * which builds the view and attaches it. removeListenerView detaches that same view, so init must
 * have run first. On Back key-down the view either opens the exit dialog or passes the press to
 * TVGameManager.onBackPress.
 */
package com.lorletec.tv.sdk.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;

import com.lorletec.tv.sdk.account.GameRecommendDialog;
import com.lorletec.tv.sdk.core.manager.SDKManager;
import com.lorletec.tv.sdk.core.manager.TVGameManager;

/**
 * 返回键监听窗口
 */
@SuppressLint("Recycle")
public class BackPressListenerView {
    private WindowManager mWM;
    private WindowManager.LayoutParams mParams;
    private View listenerView = null;


    public BackPressListenerView() {
        init(SDKManager.getInstance().getActivity());
    }

    public boolean init(final Activity activity) {
        mWM = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        listenerView = new View(activity) {
            @Override
            public boolean dispatchKeyEvent(KeyEvent event) {
                // Only Back key-down is handled here. Back key-up and every other key fall through
                // to the default dispatch.
                if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (TVGameManager.getInstance().canExit) {
                        // The time is in whole seconds, so lastPressTime must use the same unit.
                        // Example: now 1000 and last 997 gives 3, which opens the dialog; last 996
                        // gives 4, which falls through to onBackPress.
                        long now = System.currentTimeMillis() / 1000;
                        if (now - TVGameManager.getInstance().lastPressTime <=3){
                            GameRecommendDialog.showExitDialog(activity);
                            return true;
                        }
                    }
                    TVGameManager.getInstance().onBackPress();
                } else {
                    return super.dispatchKeyEvent(event);
                }
                return true;
            }
        };
        mParams = new WindowManager.LayoutParams();
        mParams.height = 1;
        mParams.width = 1;
        int doubleBack = SDKManager.getInstance().getConfigInfo().dwb_double_back;
        // When dwb_double_back is 1 the window stays focusable and can receive keys, while
        // NOT_TOUCH_MODAL lets outside touches pass behind it. Any other value makes it
        // non-focusable, so key events go to other windows.
        if (doubleBack == 1) {
            mParams.flags = LayoutParams.FLAG_FULLSCREEN | LayoutParams.FLAG_LAYOUT_NO_LIMITS | LayoutParams.FLAG_NOT_TOUCH_MODAL;
        } else {
            mParams.flags = LayoutParams.FLAG_FULLSCREEN | LayoutParams.FLAG_LAYOUT_NO_LIMITS | LayoutParams.FLAG_NOT_FOCUSABLE;
        }
        mParams.type = LayoutParams.TYPE_APPLICATION;
        mParams.format = PixelFormat.RGBA_8888;
        mParams.gravity = Gravity.LEFT | Gravity.TOP;// 调整悬浮窗口至左上角
        // 偏移
        mParams.x = 0;
        mParams.y = 0;
        Rect rect = new Rect();
        Window win = activity.getWindow();// 获取当前窗口
        win.getDecorView().getWindowVisibleDisplayFrame(rect);
        mWM.addView(listenerView, mParams);
        return true;
    }

    public void removeListenerView() {
        // removeViewImmediate detaches the view at once, and the view must already have been added
        // by init.
        mWM.removeViewImmediate(listenerView);
    }
}
