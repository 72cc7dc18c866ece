/*
 * Takes remote input messages as strings and puts them on an unbounded LinkedBlockingQueue. A
 * single thread, started by the constructor, takes and handles them one at a time in arrival
 * order. Each message loses its first and last character and is then parsed as one JSON object. A
 * "resolution" CmdType stores the client's width and height. Otherwise "Model" picks key input,
 * fly-mouse pointer control, touch scaled by TVGameManager's factors, or region touch with raw
 * coordinates. The touch paths inject events through InjectEventManager and mirror finger down,
 * move and up into ViewManager.
 */
package com.lorletec.tv.sdk.core;

import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.lorletec.tv.sdk.core.manager.TVGameManager;
import com.lorletec.tv.sdk.core.manager.ViewManager;
import com.lorletec.tv.sdk.util.DWBLOG;
import com.lorletec.tv.sdk.util.InjectEventManager;

import java.util.concurrent.LinkedBlockingQueue;

import org.json.JSONException;
import org.json.JSONObject;

public class InputEventInterceptor {

    /**
     * CmdType value that carries the client's Width and Height.
     */
    private final static String ACTION_CLIENT_RESOLUTION = "resolution";

	private LinkedBlockingQueue<String> msgQueue;

	// 键盘模式
	private static final int MODEL_KEY = 1;
	// 触摸模式
	private static final int MODEL_TOUCH = 2;
	/**
	 * optInt returns 0 when "Model" is absent, so messages without a Model take this fly-mouse
	 * path.
	 */
	private static final int MODEL_FLY_MOUSE = 0;

	private static final int MODEL_REGION_TOUCH = 3;

	public InputEventInterceptor() {
		startEventThread();
	}

    /**
	 * [手机，以及Tv盒操作事件]
	 */
	public void onEvent(String jsonArray) {
		// Null or empty messages are dropped; add on this unbounded queue does not block the
		// caller.
		if (!TextUtils.isEmpty(jsonArray)) {
			try{

				msgQueue.add(jsonArray);
			}
			catch (Exception e){
				e.printStackTrace();
				DWBLOG.e("onEvent  error.");
			}

		}

	}

	private void startEventThread() {


        msgQueue = new LinkedBlockingQueue<String>();
        // The loop has no exit condition. An exception from handleEvent (a string too short to
        // trim, or invalid JSON) is logged, and the thread moves on to the next message.
        new Thread() {
            public void run() {

                while(true) {
                    try {
                        String event = msgQueue.take();
                        handleEvent(event);
                    } catch (Exception e) {

                        DWBLOG.e("take msg error.");
                    }


                }
            };
        }.start();
	}

    private void handleEvent(String eventMsg) throws JSONException{
        JSONObject jsonobj;

        // Removes the outer wrapping characters, e.g. [{"Model":1}] becomes {"Model":1}. A
        // one-character message makes substring throw; a two-character one leaves "", which fails
        // to parse.
        String event = eventMsg.substring(1, eventMsg.length()-1);

        jsonobj = new JSONObject(event);

        String type = jsonobj.optString("CmdType");

        if (ACTION_CLIENT_RESOLUTION.equals(type)) {
            // 设置客户端分辨率宽，高
            DWBLOG.e("resolution:" + eventMsg);
            // optDouble gives NaN when a key is missing, and that NaN is passed on as the size.
            final float cw = (float) jsonobj.optDouble("Width");
            final float ch = (float) jsonobj.optDouble("Height");
            TVGameManager.getInstance().setClientWH(cw, ch);

            return;
        }

        int model = jsonobj.optInt("Model");
        if (model == MODEL_KEY) {
            // Missing fields read as 0. Note that the KeyEvent constructor takes the action first
            // and the key code second.
            final int code = jsonobj.optInt("KeyCode");
            final int action = jsonobj.optInt("KeyAction");

            KeyEvent key = new KeyEvent(action, code);
            TVGameManager.getInstance().onKeyEvent(key);

        } else if (model == MODEL_FLY_MOUSE) {
            flyMouse(type, jsonobj);

        } else if (model == MODEL_TOUCH) {
            oneToOnePointTouch(type, jsonobj);

        } else if (model == MODEL_REGION_TOUCH) {
            regionPointTouch(type, jsonobj);

        }
    }
    /**
     * A "Touch" message drives the pointer, and a "Key" message with KeyCode 0 clicks. optString
     * yields "" rather than null, so the equals calls cannot throw.
     */
    private void flyMouse(final String type, JSONObject jsonobj) {
        if (type.equals("Touch")) {
            final int action = jsonobj.optInt("TouchAction");
            // 手机触屏操作鼠标
            final float cx = (float) jsonobj.optDouble("x");
            final float cy = (float) jsonobj.optDouble("y");
            final int index = jsonobj.optInt("index");

            // Down and up go to flyMouseEvent, and move scrolls by the given coordinates.
            // Second-pointer down and up only set a flag for that index, and other actions are
            // ignored.
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    ViewManager.getInstance().flyMouseEvent(action);
                    break;
                case MotionEvent.ACTION_UP:
                    ViewManager.getInstance().flyMouseEvent(action);
                    break;
                case MotionEvent.ACTION_MOVE:
                    ViewManager.getInstance().mouseMoveScroll(cx, cy, index);
                    break;
                case MotionEvent.ACTION_POINTER_DOWN:
                    ViewManager.getInstance().setFlagMoveScroll(action, index);
                    break;
                case MotionEvent.ACTION_POINTER_UP:
                    ViewManager.getInstance().setFlagMoveScroll(action, index);
                    break;
                default:
                    break;
            }

        } else if (type.equals("Key")) {
            final int keyCode = jsonobj.optInt("KeyCode");
            if (keyCode == 0) {
                // 鼠标单击
                ViewManager.getInstance().mouseClick();
            }
        }
    }

    private void oneToOnePointTouch(final String type, JSONObject jsonobj) {
        final int action = jsonobj.optInt("TouchAction");
        final float cx = (float) jsonobj.optDouble("x");
        final float cy = (float) jsonobj.optDouble("y");
        TVGameManager tvGM = TVGameManager.getInstance();

        // Client coordinates are multiplied by TVGameManager's scale factors, e.g. a scale of 1.5
        // maps x=400 to 600.
        final float x = tvGM.getScaleWidth() * cx;
        final float y = tvGM.getScaleHeight() * cy;
        final int index = jsonobj.optInt("index");

        // Only down, up and move are injected here; pointer-down and pointer-up are dropped,
        // unlike regionPointTouch, which injects every action.
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                injectEvent(MotionEvent.ACTION_DOWN, x, y, index);
                // The int cast truncates, so 600.7 becomes 600 for ViewManager while the injected
                // event keeps the float.
                ViewManager.getInstance().fingerDown((int) x, (int) y);
                break;
            case MotionEvent.ACTION_UP:
                injectEvent(MotionEvent.ACTION_UP, x, y, index);
                ViewManager.getInstance().fingerUp();
                break;
            case MotionEvent.ACTION_MOVE:
                injectEvent(MotionEvent.ACTION_MOVE, x, y, index);
                ViewManager.getInstance().fingerMove((int) x, (int) y);

                break;
            default:
                break;
        }
    }

    private void regionPointTouch(final String type, JSONObject jsonobj) {
        final int action = jsonobj.optInt("TouchAction");
		final float x = (float) jsonobj.optDouble("x");
        final float y = (float) jsonobj.optDouble("y");
		
		final int index = jsonobj.optInt("index");

        // Injects every action, pointer actions included, with the coordinates unscaled, before
        // the finger mirroring below.
        injectEvent(action, x, y, index);

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                ViewManager.getInstance().fingerDown((int) x, (int) y);
                break;
            case MotionEvent.ACTION_UP:
                ViewManager.getInstance().fingerUp();
                break;
            case MotionEvent.ACTION_MOVE:
                ViewManager.getInstance().fingerMove((int) x, (int) y);
                break;
            default:
                break;
        }
    }
    private void injectEvent(int action, float x, float y, int index) {
        InjectEventManager.getInstance().injectEvent(action, x, y, index);
    }

}
