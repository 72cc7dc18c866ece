/*
 * Links SDKManager to NetUtils in both directions. The static methods send outgoing calls (data,
 * input requests, operate type, server and UDP start/stop, server info, payment notice). Most of
 * them attach the current account's access token and do nothing when nobody is logged in.
 * registerCallBack installs one ICoreEvent listener that routes incoming events to the engine,
 * TVGameManager, PayUtil and the disconnect QR dialog. The static lastToken is shared by the
 * onLogin callbacks: when dwb_connect_count is 1, it detects a login with a different token and
 * handles the switch from the previous session.
 */
package com.lorletec.tv.sdk.core;

import android.util.DisplayMetrics;

import com.lorletec.tv.sdk.account.Account;
import com.lorletec.tv.sdk.account.DisconnectQrDialog;
import com.lorletec.tv.sdk.callback.ICoreEvent;
import com.lorletec.tv.sdk.config.DWBConfigInfo;
import com.lorletec.tv.sdk.config.HostInfo;
import com.lorletec.tv.sdk.core.manager.SDKManager;
import com.lorletec.tv.sdk.core.manager.TVGameManager;
import com.lorletec.tv.sdk.util.DWBLOG;
import com.lorletec.tv.sdk.util.PostDataHandleUtil;
import com.lorletec.tv.sdk.util.pay.PayUtil;

import java.util.HashMap;
import java.util.Map;

public class NativeHelper {

    /**
     * Token of the latest onLogin, recorded only when dwb_connect_count is 1; null until the first
     * such login.
     */
    private static String lastToken = null;


    public static boolean postData(String msg) {
        // Returns false without sending when not logged in; otherwise sends with the current
        // account's token.
        if(!SDKManager.getInstance().isLogin()) {
            DWBLOG.e("postData not login,msg=" + msg);
            return false;
        }
        DWBLOG.e("postData");
        NetUtils.postData(SDKManager.getInstance().getCurrentAccount().accessToken, msg);
        return true;
    }

    /**
     * Skips the login check entirely and sends with whatever token the caller gives; it always
     * returns true.
     */
    public static boolean postData(String token, String msg) {
        NetUtils.postData(token, msg);
        return true;
    }

    public static boolean sendRequestInput(String data, String defaultContent, int type, int maxLen, boolean canBr) {
        if(!SDKManager.getInstance().isLogin()) {
            return false;
        }
        NetUtils.sendRequestInput(SDKManager.getInstance().getCurrentAccount().accessToken,
                data, defaultContent, type, maxLen, canBr);
        return true;
    }




    public void registerCallBack() {
        NetUtils.registerEventListener(new ICoreEvent() {

            @Override
            public void onPostData(String jsonArray) {
                // Messages that PostDataHandleUtil handles (it returns true) stop here; all others
                // go to the engine.
                if (PostDataHandleUtil.handleMsg(jsonArray)) {

                } else {
                    SDKManager.getInstance().getEngine().onPostData(jsonArray);
                }

            }

            @Override
            public void onOperateType(int type) {

            }

            @Override
            public void onHostBoxes(String jsonArray) {
                TVGameManager.getInstance().onEvent(jsonArray);
            }

            @Override
            public void onRequestInput(final String jsonArray) {

            }

            @Override
            public void onPayResult(String token, final String productName, final int amount,
                                    final int productCount, final int subjectPrice, final String orderId,
                                    final String payResultCallbackUrl, final String customParam, final int isSuccess, final String message) {

                SDKManager.getInstance().getEngine().onPayResult(token, productName, amount, productCount,
                        subjectPrice, orderId, payResultCallbackUrl, customParam, isSuccess, message);
            }

            @Override
            public void onPay(String uuid, final String token, final String productName, final int amount, final int productCount,
                              final int subjectPrice, final String orderId,
                              final String payResultCallbackUrl, final String customParam) {

            }

            @Override
            public void onInputResult(String uuid, final String jsonArray) {
                SDKManager.getInstance().getEngine().onInputResult(uuid, jsonArray);

            }

            @Override
            public void onError(String message) {
                SDKManager sdk = SDKManager.getInstance();
                // Ends any pending payment, reports the error, then reports a logout with the
                // current token, or "" when not logged in.
                PayUtil.payDone();
                sdk.getEngine().onError(message);

                if(sdk.isLogin()) {
                    sdk.getEngine().onLogout(sdk.getCurrentAccount().accessToken);
                } else {
                    sdk.getEngine().onLogout("");
                }
            }

            @Override
            public void onLogout(String token) {
                SDKManager.getInstance().getEngine().onLogout(token);
            }

            @Override
            public void onLogin(String token, String uuid) {
                DWBLOG.e("onLogin,uid=" + uuid);

                final SDKManager sdk = SDKManager.getInstance();
                final Account acc = new Account();
                acc.accessToken = token;
                acc.uuid = uuid;

                // Single-connection mode. The first login sets the account, and the same token
                // again does nothing. A new token (A then B) reports onLogout(A), then, unless
                // filterLogout() is true, sets account B after a 6000 ms delay. lastToken becomes
                // B in every case.
                if(sdk.getConfigInfo().dwb_connect_count == 1) {
                    if(lastToken == null) {
                        DWBLOG.e("sdk.setAccount(acc)");
                        sdk.setAccount(acc);
                    } else {
                        if(!lastToken.equals(token)) {
                            // 游戏盒子退出
                            DWBLOG.e("lastToken changed");
                            sdk.getEngine().onLogout(lastToken);
                            if(!sdk.filterLogout()) {
                                DWBLOG.e("not exit");
                                sdk.setCpWaitForOnLogin(true);
                                // 游戏盒子登录
                                DWBLOG.e("call onLogin");
                                // The delay runs on its own thread; if it is interrupted, the
                                // account is still set, just sooner.
                                new Thread() {
                                    public void run() {
                                        try {
                                            Thread.sleep(WAIT_CALL_LOGIN);
                                        } catch (InterruptedException e) {
                                            e.printStackTrace();
                                        }
                                        sdk.setAccount(acc);
                                    }
                                }.start();
                            }
                        }
                    }
                    lastToken = token;
                } else {
                    // With dwb_connect_count other than 1, every login replaces the account at
                    // once and lastToken is left untouched.
                    sdk.setAccount(acc);
                }


                // Runs after every login branch. It uses the token-taking postData overload, so
                // the channel info is sent without the isLogin check, even while a delayed
                // setAccount is still pending.
                Map<String, Object> param = new HashMap<String, Object>();
                param.put("channel_info", SDKManager.getInstance().getConfigInfo().dwb_game_channel);
                param.put("appkey", SDKManager.getInstance().getConfigInfo().dwb_appkey);

                postData(token, PostDataHandleUtil.createData(PostDataHandleUtil.METHOD_CHANNEL_INFO, param));

            }

            @Override
            public void onConnect(String nameDevice, int bConnected) {
                DWBLOG.e("onConnect:ip=" + nameDevice + ",bConnected=" + bConnected);

                // On a disconnect in single-connection mode, ends the pending payment and shows
                // the disconnect QR dialog; in other modes it only logs. A connection dismisses
                // the dialog. Either way TVGameManager is told, with 1 meaning connected.
                if(bConnected != 1) {
                    if(SDKManager.getInstance().getConfigInfo().dwb_connect_count == 1) {
                        PayUtil.payDone();
                        DWBLOG.e("断开连接，显示中断二维码");
                        DisconnectQrDialog.showDialog();
                    } else {
                        DWBLOG.e("dwb_connect_count=" + SDKManager.getInstance().getConfigInfo().dwb_connect_count);
                    }
                } else {
                    DWBLOG.e("连接成功，取消显示中断二维码");
                    DisconnectQrDialog.dismissDialog();
                }
                TVGameManager.getInstance().onConnect(nameDevice, bConnected == 1);

            }
        });
    }

    /**
     * Delay in milliseconds before the replacement account is set after a token change.
     */
    private static final int WAIT_CALL_LOGIN = 6000;


    /**
     * Does nothing when nobody is logged in.
     */
    public static void operateType(int type) {

        if(SDKManager.getInstance().isLogin()) {
            NetUtils.operateType(SDKManager.getInstance().getCurrentAccount().accessToken, type);
        }
    }

    /**
     * [关闭server]
     */
    public static void stopServer() {
        DWBLOG.e("stop server");
        NetUtils.stopServer();
    }

    /**
     * [开启server]
     */
    public static int startServer(String ip) {

        // Uses a connection count of 1.
        return startServer(ip, 1);
    }

    public static int startServer(String ip, int connectCount) {

        return NetUtils.startServer(ip, connectCount);
    }

    /**
     * [开启udp广播]
     */
    public static int startUDP() {

        DWBLOG.e("start udp");
        return NetUtils.startUdp();
    }

    /**
     * [关闭udp广播]
     */
    public static int stopUDP() {
        DWBLOG.e("stop udp");
        return NetUtils.stopUdp();
    }

    /**
     * [设置游戏平台配置信息]
     */
    public static int setServerInfo() {
        // Needs SDKManager to already hold host info, config and an activity.
        HostInfo hostInfo = SDKManager.getInstance().getHostInfo();
        DWBConfigInfo cfg = SDKManager.getInstance().getConfigInfo();

        /** 屏幕分辨率 */
        DisplayMetrics display = SDKManager.getInstance().getActivity().getResources()
                .getDisplayMetrics();

        int screenWidth = display.widthPixels;
        int screenHeight = display.heightPixels;

        // Formats the screen size as width x height, e.g. 1920x1080.
        String resolution = new StringBuilder().append(screenWidth).append("x").append(screenHeight).toString();

        return NetUtils.setServerInfo(hostInfo.imei, cfg.dwb_appkey, hostInfo.brand, hostInfo.model,
                hostInfo.version, hostInfo.totalmemory, hostInfo.availablememory, resolution);
    }

    /**
     * 支付成功
     */
    public static int paySuccessNotify(String orderNumber) {
        return NetUtils.paySuccessNotify(orderNumber);
    }


}
