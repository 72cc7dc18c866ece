/*
 * Shows a cursor icon in its own small window over the game and turns remote-control input into
 * injected touch events at the cursor. cpx and cpy hold the cursor in game pixels. flyMouseMove
 * adds scaled deltas to a base point, clamps the result so the icon stays inside the game area,
 * and copies it into the layout params. While a press is held, started by setFlagMoveScroll with
 * ACTION_POINTER_DOWN, moveScroll injects ACTION_MOVE events offset from the cursor instead of
 * moving it. Window changes are posted as messages to UIHandler, which runs them on the main
 * looper.
 */
package com.lorletec.tv.sdk.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.Window;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;

import com.lorletec.tv.sdk.core.manager.SDKManager;
import com.lorletec.tv.sdk.core.manager.TVGameManager;
import com.lorletec.tv.sdk.core.manager.ViewManager;
import com.lorletec.tv.sdk.util.DWBLOG;
import com.lorletec.tv.sdk.util.DensityUtil;
import com.lorletec.tv.sdk.util.InjectEventManager;

@SuppressLint("Recycle")
public class FlyMouseView {
    private MouseView mMouseView = null;

    private WindowManager mWM;
    private WindowManager.LayoutParams mParams;
    /**
     * This is true between pointer-down and pointer-up. While it is set, moveScroll drags instead
     * of moving the cursor.
     */
    private boolean pressed = false;

    /**
     * After each flyMouseMove, the cursor position is clamped to 0..gameWidth-flyMouseIconHeight
     * and 0..gameHeight-flyMouseIconHeight.
     */
    private float cpx, cpy;
    private float x, y;
    /**
     * This is the base point that flyMouseMove adds scaled deltas to. updateFlyMouseXY and moveTo
     * set it.
     */
    private float positionx, positiony;
    private float pressx, pressy;
    /**
     * This is the drag offset from cpx/cpy while a press is held, reset to zero on pointer-down.
     */
    private float scrx, scry;
    /**
     * This is the top of the visible display frame, which mouseClick adds to y.
     */
    float statusBarHeight;
    /**
     * One third of the icon side, used as the margin that keeps the cursor inside the game area.
     */
    private int flyMouseIconHeight;
    /**
     * The handler is built during field initialisation, so SDKManager must already hold an
     * activity when this class is constructed.
     */
    private UIHandler handler = new UIHandler(SDKManager.getInstance().getActivity().getMainLooper());

    public FlyMouseView() {
        init(SDKManager.getInstance().getActivity());
    }


    public boolean init(final Activity activity) {
        mWM = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        mMouseView = new MouseView(activity);
        mParams = new WindowManager.LayoutParams();
        // Example: if dip2px returns 80, the window is 80x80 and flyMouseIconHeight is 26 after
        // integer division.
        mParams.height = DensityUtil.dip2px(activity, 40);//设置悬浮窗口长宽数据
        flyMouseIconHeight = mParams.height / 3;
        mParams.width = mParams.height;
        TVGameManager tvGM = TVGameManager.getInstance();
        int doubleBack = SDKManager.getInstance().getConfigInfo().dwb_double_back;
        if (doubleBack == 1) {
            mParams.flags = LayoutParams.FLAG_FULLSCREEN | LayoutParams.FLAG_LAYOUT_NO_LIMITS | LayoutParams.FLAG_NOT_TOUCH_MODAL;
        } else {
            mParams.flags = LayoutParams.FLAG_FULLSCREEN | LayoutParams.FLAG_LAYOUT_NO_LIMITS | LayoutParams.FLAG_NOT_FOCUSABLE;
        }

        mParams.type = LayoutParams.TYPE_APPLICATION;
        mParams.format = PixelFormat.RGBA_8888;

        mParams.gravity = Gravity.LEFT | Gravity.TOP;// 调整悬浮窗口至左上角

        // The cursor starts at the centre of the game area. A 1920x1080 game gives (960, 540).
        cpx = tvGM.getGameWidth() / 2f;
        cpy = tvGM.getGameHeight() / 2f;
        // 偏移
        mParams.x = (int) cpx;
        mParams.y = (int) cpy;

        //获取状态条高度
        Rect rect = new Rect();
        Window win = activity.getWindow();// 获取当前窗口
        win.getDecorView().getWindowVisibleDisplayFrame(rect);
        // rect.top is the space above the visible frame, and mouseClick adds it as a y offset.
        statusBarHeight = rect.top;

        // The view must be added here before any update message runs; otherwise updateViewLayout
        // throws and the handler only logs it.
        mWM.addView(mMouseView, mParams);
        return true;
    }

    public void showMouseIcon() {
        mMouseView.show();
    }

    /**
     * Copies the clamped cursor into the base point, ends any held press and lifts the on-screen
     * finger.
     */
    public void flyMouseEvent(int action) {
        updateFlyMouseXY();
        pressed = false;
        ViewManager.getInstance().fingerUp();
    }

    /**
     * Applies the same clamp as flyMouseMove, so later relative moves start from the current
     * cursor. It leaves mParams alone, so the posted message re-applies the last layout.
     */
    private void updateFlyMouseXY() {
        positionx = cpx;
        positiony = cpy;
        TVGameManager tvGM = TVGameManager.getInstance();
        if (positionx < 0) {
            if (positiony < 0) {
                positionx = 0;
                positiony = 0;
            } else if (positiony > tvGM.getGameHeight() - flyMouseIconHeight) {
                positionx = 0;
                positiony = tvGM.getGameHeight() - flyMouseIconHeight;
            } else {
                positionx = 0;
            }
        } else if (positionx > tvGM.getGameWidth() - flyMouseIconHeight) {
            if (positiony < 0) {
                positionx = tvGM.getGameWidth() - flyMouseIconHeight;
                positiony = 0;
            } else if (positiony > tvGM.getGameHeight() - flyMouseIconHeight) {
                positionx = tvGM.getGameWidth() - flyMouseIconHeight;
                positiony = tvGM.getGameHeight() - flyMouseIconHeight;
            } else {
                positionx = tvGM.getGameWidth() - flyMouseIconHeight;
            }
        } else {
            if (positiony < 0) {
                positiony = 0;
            } else if (positiony > tvGM.getGameHeight() - flyMouseIconHeight) {
                positiony = tvGM.getGameHeight() - flyMouseIconHeight;
            }
        }
        handler.sendEmptyMessage(0);
    }

    /**
     * With a press held, x and y are stored as the drag offset, added to cpx/cpy without scaling
     * and injected as a move. Otherwise they move the cursor relative to the base point after
     * scaling.
     */
    public void moveScroll(float x, float y, int touch) {
        this.scrx = x;
        this.scry = y;
        if (pressed) {
            float toX = cpx + scrx;
            float toY = cpy + scry;
            InjectEventManager.getInstance().injectEvent(MotionEvent.ACTION_MOVE, toX, toY, touch);
            ViewManager.getInstance().fingerMove((int) toX, (int) toY);
        } else {
            flyMouseMove(x, y);
        }
    }


    /**
     * Sets the base point directly. flyMouseMove with zero deltas then clamps it into cpx/cpy and
     * moves the icon.
     */
    public void moveTo(int x, int y) {
        positionx = x;
        positiony = y;
        flyMouseMove(0, 0);
    }


    /**
     * Example: game 1920x1080, icon margin 26, base (1900, 500), x 10 at scale 1 gives cpx 1910,
     * which is clamped to 1894; cpy stays 500. The base is not changed here, so repeated calls
     * replace the offset rather than add to it until a new base is set.
     */
    private void flyMouseMove(float x, float y) {
        TVGameManager tvGM = TVGameManager.getInstance();
        pressx = tvGM.getScaleWidth() * x;
        pressy = tvGM.getScaleHeight() * y;
        cpx = positionx + pressx;
        cpy = positiony + pressy;
        // Corners are handled first, then edges. Each axis is clamped to 0 below and to the game
        // size minus flyMouseIconHeight above.
        if (cpx < 0) {
            if (cpy < 0) {
                cpx = 0;
                cpy = 0;
            } else if (cpy > tvGM.getGameHeight() - flyMouseIconHeight) {
                cpx = 0;
                cpy = tvGM.getGameHeight() - flyMouseIconHeight;
            } else {
                cpx = 0;
            }
        } else if (cpx > tvGM.getGameWidth() - flyMouseIconHeight) {
            if (cpy < 0) {
                cpx = tvGM.getGameWidth() - flyMouseIconHeight;
                cpy = 0;
            } else if (cpy > tvGM.getGameHeight() - flyMouseIconHeight) {
                cpx = tvGM.getGameWidth() - flyMouseIconHeight;
                cpy = tvGM.getGameHeight() - flyMouseIconHeight;
            } else {
                cpx = tvGM.getGameWidth() - flyMouseIconHeight;
            }
        } else {
            if (cpy < 0) {
                cpy = 0;
            } else if (cpy > tvGM.getGameHeight() - flyMouseIconHeight) {
                cpy = tvGM.getGameHeight() - flyMouseIconHeight;
            }
        }
        mParams.x = (int) cpx;
        mParams.y = (int) cpy;
        handler.sendEmptyMessage(0);
    }

    /**
     * Takes 2 px off x and y, adds the status-bar height to y, and pulls points past the game
     * edges back by the mouse size plus 2. Example: cpx 500, cpy 300, statusBarHeight 48 gives a
     * click at (498, 346). Positions that match no case, such as a negative x, are clicked at
     * cpx/cpy as they are.
     */
    public void mouseClick() {
        x = cpx;
        y = cpy;
        TVGameManager tvGM = TVGameManager.getInstance();
        if (x <= 2 && x >= 0) {

            if (y <= 2) {
                x = 0;
                y = 0;
            } else if (y <= tvGM.getGameHeight() && y > 2) {
                x = 0;
                y = (y - 2 + statusBarHeight);
            } else if (y > tvGM.getGameHeight()) {
                x = 0;
                y = tvGM.getGameHeight() - mMouseView.getMouseHeight() - 2;
            }
        } else if (x <= tvGM.getGameWidth() && x > 2) {

            if (y <= 2) {
                x -= 2;
                y = 0;
            } else if (y < tvGM.getGameHeight() && y > 2) {
                x -= 2;
                y = y - 2 + statusBarHeight;
            } else if (y > tvGM.getGameHeight()) {
                x -= 2;
                y = tvGM.getGameHeight() - mMouseView.getMouseHeight() - 2;
            }
        } else if (x > tvGM.getGameWidth()) {
            if (y <= 2) {
                x = tvGM.getGameWidth() - mMouseView.getMouseWidth() - 2;
                y = 0;
            } else if (y < tvGM.getGameHeight() && y > 2) {
                x = tvGM.getGameWidth() - mMouseView.getMouseWidth() - 2;
                y = y - 2 + statusBarHeight;
            } else if (y > tvGM.getGameHeight()) {
                x = tvGM.getGameWidth() - mMouseView.getMouseWidth() - 2;
                y = tvGM.getGameHeight() - mMouseView.getMouseHeight() - 2;
            }

        }
        InjectEventManager.getInstance().mouseClick(x, y);
    }

    /**
     * ACTION_POINTER_DOWN starts a held press and ACTION_POINTER_UP ends it. Any other value is
     * ignored.
     */
    public void setFlagMoveScroll(int action, int touch) {
        if (action == MotionEvent.ACTION_POINTER_DOWN) {
            pressed = true;
            // Clearing the offset makes moveScroll's offsets start from the press point.
            scrx = 0;
            scry = 0;
            // The press goes down at the cursor position.
            InjectEventManager.getInstance().injectEvent(MotionEvent.ACTION_DOWN, cpx, cpy, touch);
            ViewManager.getInstance().fingerDown((int) cpx, (int) cpy);
        } else if (action == MotionEvent.ACTION_POINTER_UP) {
            pressed = false;
            // The release lands at the last drag position, which is the cursor plus the offset
            // from moveScroll.
            InjectEventManager.getInstance().injectEvent(MotionEvent.ACTION_UP, cpx + scrx, cpy + scry, touch);
            ViewManager.getInstance().fingerUp();
        }
    }


    public boolean removeMouseView() {
        // Removal is posted to the main looper, so the view may still be attached when this
        // returns.
        handler.sendEmptyMessage(1);
        return false;
    }


    /**
     * Message 0 re-applies mParams to the icon window and message 1 removes it. Exceptions from
     * either call are logged and swallowed.
     */
    public class UIHandler extends Handler {

        public UIHandler(Looper mainLooper) {
            super(mainLooper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    try {
                        mWM.updateViewLayout(mMouseView, mParams);
                    } catch (Exception e) {
                        DWBLOG.e("updateViewLayout");
                    }
                    break;
                case 1:
                    try {
                        mWM.removeViewImmediate(mMouseView);
                    } catch (Exception e) {
                        DWBLOG.e("removeView");
                    }
                    break;
                default:
                    break;
            }
        }


    }

    /**
     * Gives other code the handler so it can post the same 0 and 1 messages.
     */
    public UIHandler getHandler() {
        return handler;
    }

}
