package com.alsator.webclient;

public final class R {
    public static final class string {
        public static final int app_name = 0x7f05001a;
    }
    public static final class style {
        public static final int AppTheme = 0x7f070000;
    }
}
