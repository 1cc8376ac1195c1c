package com.galnenia.voicechanger;

public final class R {
    public static final class dimen {
        /**
         *  Default screen margins.
         */
        public static final int activity_horizontal_margin = 0x7f090018;
        public static final int activity_vertical_margin = 0x7f09004a;
    }

    public static final class id {
        public static final int action_settings = 0x7f0f0508;
    }

    public static final class layout {
        public static final int activity_main = 0x7f040024;
    }

    public static final class menu {
        public static final int main = 0x7f100000;
    }

    public static final class string {
        public static final int action_settings = 0x7f08001b;
        public static final int app_name = 0x7f0800ac;
        public static final int hello_world = 0x7f080124;
    }

    public static final class style {
        /**
         * Base application theme.
         */
        public static final int AppBaseTheme = 0x7f0a007b;
        /**
         * Application theme.
         */
        public static final int AppTheme = 0x7f0a007c;
    }
}
