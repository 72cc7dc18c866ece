/*
 * Shows a QR code image that encodes a URL with this device's IP and netmask, the SDK's current
 * port, the game channel, the app key and the screen size. It also sends Back key-down to
 * TVGameManager.onBackPress. The image is built at construction and again on updateQr. If encoding
 * yields null, the view keeps its previous image and logs an error.
 */
package com.lorletec.tv.sdk.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.KeyEvent;
import android.widget.ImageView;

import com.google.zxing.WriterException;
import com.lorletec.tv.sdk.core.manager.SDKManager;
import com.lorletec.tv.sdk.core.manager.TVGameManager;
import com.lorletec.tv.sdk.util.DWBLOG;
import com.lorletec.tv.sdk.util.NetworkUtil;
import com.lorletec.tv.sdk.util.QRCodeUtil;

/**
 * 二维码界面
 */
public class QrView extends ImageView {
    public QrView(Context context) {
        super(context);
        initView();
    }


    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only Back key-down is consumed; Back key-up and all other keys go to the default
        // dispatch.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            TVGameManager.getInstance().onBackPress();
        } else {
            return super.dispatchKeyEvent(event);
        }
        return true;
    }


    public void initView() {
        setQr();
    }


    public void updateQr() {
        setQr();
    }

    private void setQr() {
        Bitmap bitmap = createQr(getContext());
        if (bitmap != null) {
            setImageBitmap(bitmap);
            // FIT_XY stretches the bitmap to fill the view bounds, and a white background is set
            // behind the code.
            setScaleType(ImageView.ScaleType.FIT_XY);
            setBackgroundColor(Color.WHITE);
        } else {
            DWBLOG.e("二维码加载为空！");
        }
    }

    /**
     * This method is static, so a bitmap can be built without a view. The QR side is half the
     * screen height, so a 1080 px high screen gives 540. It returns null when encoding throws
     * WriterException.
     */
    public static Bitmap createQr(Context c) {
        int port = SDKManager.getInstance().getCurrentPort();
        String game_channel = SDKManager.getInstance().getConfigInfo().dwb_game_channel;

        // The screen size comes from the context's display metrics in pixels and goes into the URL
        // as width and height.
        int widthPixels = c.getResources().getDisplayMetrics().widthPixels;
        int heightPixels = c.getResources().getDisplayMetrics().heightPixels;

        String ip = NetworkUtil.getIP(c);
        String netmask = NetworkUtil.getNetmask(c);

        String url = "http://qrscan.example?"
                + "ip=" + ip
                + "&port=" + port
                + "&game_channel=" + game_channel
                + "&netmask=" + netmask
                + "&appkey=" + SDKManager.getInstance().getConfigInfo().dwb_appkey
                + "&width=" + widthPixels
                + "&height=" + heightPixels;


        Bitmap qrCode = null;

        try {
            qrCode = QRCodeUtil.createQRCode(url, heightPixels / 2);
        } catch (WriterException e) {
            e.printStackTrace();
        }
        return qrCode;
    }
}
