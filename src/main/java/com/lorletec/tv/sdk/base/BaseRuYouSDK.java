/*
 * Static facade for game code that forwards each call to the SDKManager singleton, guarded by a
 * null check on getInstance(). Void-style operations return true when the call was forwarded and
 * false when no manager exists. pay and sendRequestInput instead return the manager's own boolean,
 * and false when there is no manager.
 */
package com.lorletec.tv.sdk.base;

import com.lorletec.tv.sdk.core.manager.SDKManager;
import com.lorletec.tv.sdk.util.DWBLOG;

public class BaseRuYouSDK {


    public static boolean postData(String msg) {
        if (SDKManager.getInstance() != null) {
            SDKManager.getInstance().postData(msg);
            return true;
        }
        return false;
    }

    public static boolean sendRequestInput(String data, String defaultContent, int type, int maxLen, boolean canBr) {
        // The && short-circuits, so the manager is not called when getInstance() is null.
        return SDKManager.getInstance() != null && SDKManager.getInstance().sendRequestInput(data, defaultContent, type, maxLen, canBr);
    }

    /**
     * Shorthand that uses type 1, a 512 maximum length and no line breaks.
     */
    public static boolean sendRequestInput(String data, String defaultContent) {
        return SDKManager.getInstance() != null && SDKManager.getInstance().sendRequestInput(data, defaultContent, 1, 512, false);
    }

    public static boolean login() {
        if (SDKManager.getInstance() != null) {
            SDKManager.getInstance().login();
            return true;
        }
        return false;
    }

    public static boolean logout() {
        if (SDKManager.getInstance() != null) {
            SDKManager.getInstance().logout();
            return true;
        }
        return false;
    }

    /**
     * [ruyou pay]
     */
    public static boolean pay(String productName, int amount,
                       int productCount, int subjectPrice, String orderId,
                       String payResultCallbackUrl, String customParam) {
        // Each argument is logged at error level before the manager check, so the values appear in
        // the log even when paying fails.
        DWBLOG.e("productName:" + productName);
        DWBLOG.e("amount:" + amount);
        DWBLOG.e("productCount:" + productCount);
        DWBLOG.e("subjectPrice:" + subjectPrice);
        DWBLOG.e("orderId:" + orderId);
        DWBLOG.e("payResultCallbackUrl:" + payResultCallbackUrl);
        DWBLOG.e("customParam:" + customParam);
        if (SDKManager.getInstance() != null) {
            // This overload has no charging point and passes an empty string in that position.
            return SDKManager.getInstance().pay(productName, amount, productCount, subjectPrice,
                    orderId, "", payResultCallbackUrl, customParam);
        } else {
            DWBLOG.e("SDKManager not init,pay over");
        }
        return false;
    }

    /**
     * @param chargingPoint 计费点
     */
    public static boolean pay(String productName, int amount,
            int productCount, int subjectPrice, String orderId, String chargingPoint,
            String payResultCallbackUrl, String customParam) {
        // Same as the overload above but passes chargingPoint through, and does not log the
        // arguments.
        if (SDKManager.getInstance() != null) {
            return SDKManager.getInstance().pay(productName, amount, productCount, subjectPrice,
                    orderId, chargingPoint, payResultCallbackUrl, customParam);
        } else {
            DWBLOG.e("SDKManager not init,pay over");
        }
        return false;
    }

    public static boolean operateType(int type) {
        if (SDKManager.getInstance() != null) {
            SDKManager.getInstance().operateType(type);
            return true;
        }
        return false;
    }

    public static boolean showToast(String message) {
        if (SDKManager.getInstance() != null) {
            SDKManager.getInstance().showToast(message);
            return true;
        }
        return false;
    }
}
