package me.draviria.car;

public final class R {
    private R() {}

    public static final class drawable {
        private drawable() {}

        public static int ic_camera = 0x7f0800a7;

        public static int ic_man_arrive = 0x7f0800b1;

        public static int ic_man_left = 0x7f0800b2;

        public static int ic_man_right = 0x7f0800b3;

        public static int ic_man_roundabout = 0x7f0800b4;

        public static int ic_man_slight_left = 0x7f0800b5;

        public static int ic_man_slight_right = 0x7f0800b6;

        public static int ic_man_straight = 0x7f0800b7;

        public static int ic_man_uturn = 0x7f0800b8;

        public static int ic_warning = 0x7f0800c1;
    }

    public static final class xml {
        private xml() {}

        public static int automotive_app_desc = 0x7f140000;
    }
}
