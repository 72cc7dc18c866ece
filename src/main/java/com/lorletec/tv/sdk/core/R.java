package com.lorletec.tv.sdk.core;

public final class R {
    public static final class drawable {
        public static final int dwb_logo = 2130837505;
    }
    public static final class id {
        public static final int waitting = 2131034114;
        public static final int webview = 2131034113;
    }
    public static final class layout {
        public static final int activity_pay_h5 = 2130903041;
    }
}
