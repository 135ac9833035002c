package com.lantatro.assistant;

public final class R {
    private R() { }

    public static final class color {
        private color() { }

        public static int bg = 0x7f010000;
        public static int brand = 0x7f010001;
        public static int brand_dark = 0x7f010002;
        public static int brand_soft = 0x7f010003;
        public static int danger = 0x7f010004;
        public static int divider = 0x7f010005;
        public static int ic_launcher_background = 0x7f010006;
        public static int success = 0x7f010007;
        public static int text_primary = 0x7f010008;
        public static int text_secondary = 0x7f010009;
    }

    public static final class drawable {
        private drawable() { }

        public static int ic_chat_ball = 0x7f020000;
        public static int ic_launcher_foreground = 0x7f020001;
        public static int ic_notification = 0x7f020002;
    }

    public static final class mipmap {
        private mipmap() { }

        public static int ic_launcher = 0x7f030000;
    }

    public static final class string {
        private string() { }

        public static int accessibility_description = 0x7f040000;
        public static int accessibility_label = 0x7f040001;
        public static int accessibility_summary = 0x7f040002;
        public static int app_name = 0x7f040003;
    }

    public static final class style {
        private style() { }

        public static int AppTheme = 0x7f050000;
    }

    public static final class xml {
        private xml() { }

        public static int accessibility_service_config = 0x7f060000;
    }
}
