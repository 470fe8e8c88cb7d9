package me.draviria.app;

public final class R {
    private R() {}

    public static final class color {
        private color() {}

        public static int activityBackground = 0x7f06001b;

        public static int colorPrimary = 0x7f060037;

        public static int iconBackground = 0x7f060073;

        public static int splashscreen_background = 0x7f0603be;
    }

    public static final class drawable {
        private drawable() {}

        public static int ic_launcher_background = 0x7f0800ad;

        public static int node_modules_exporouter_assets_arrow_down = 0x7f0800ff;

        public static int node_modules_exporouter_assets_arrow_right = 0x7f080100;

        public static int node_modules_exporouter_assets_checkmark = 0x7f080101;

        public static int node_modules_exporouter_assets_error = 0x7f080102;

        public static int node_modules_exporouter_assets_file = 0x7f080103;

        public static int node_modules_exporouter_assets_forward = 0x7f080104;

        public static int node_modules_exporouter_assets_pkg = 0x7f080105;

        public static int node_modules_exporouter_assets_reactnavigation_elements_backicon = 0x7f080106;

        public static int node_modules_exporouter_assets_reactnavigation_elements_backiconmask = 0x7f080107;

        public static int node_modules_exporouter_assets_reactnavigation_elements_clearicon = 0x7f080108;

        public static int node_modules_exporouter_assets_reactnavigation_elements_closeicon = 0x7f080109;

        public static int node_modules_exporouter_assets_reactnavigation_elements_searchicon = 0x7f08010a;

        public static int node_modules_exporouter_assets_sitemap = 0x7f08010b;

        public static int node_modules_exporouter_assets_unmatched = 0x7f08010c;

        public static int rn_edit_text_material = 0x7f08011e;

        public static int splashscreen_logo = 0x7f080120;
    }

    public static final class integer {
        private integer() {}

        public static int react_native_dev_server_port = 0x7f0a004d;
    }

    public static final class mipmap {
        private mipmap() {}

        public static int ic_launcher = 0x7f0e0000;

        public static int ic_launcher_background = 0x7f0e0001;

        public static int ic_launcher_foreground = 0x7f0e0002;

        public static int ic_launcher_monochrome = 0x7f0e0003;

        public static int ic_launcher_round = 0x7f0e0004;
    }

    public static final class raw {
        private raw() {}

        public static int keep = 0x7f100000;

        public static int node_modules_expogooglefonts_jetbrainsmono_100thin_italic_jetbrainsmono_100thin_italic = 0x7f100001;

        public static int node_modules_expogooglefonts_jetbrainsmono_100thin_jetbrainsmono_100thin = 0x7f100002;

        public static int node_modules_expogooglefonts_jetbrainsmono_200extralight_italic_jetbrainsmono_200extralight_italic = 0x7f100003;

        public static int node_modules_expogooglefonts_jetbrainsmono_200extralight_jetbrainsmono_200extralight = 0x7f100004;

        public static int node_modules_expogooglefonts_jetbrainsmono_300light_italic_jetbrainsmono_300light_italic = 0x7f100005;

        public static int node_modules_expogooglefonts_jetbrainsmono_300light_jetbrainsmono_300light = 0x7f100006;

        public static int node_modules_expogooglefonts_jetbrainsmono_400regular_italic_jetbrainsmono_400regular_italic = 0x7f100007;

        public static int node_modules_expogooglefonts_jetbrainsmono_400regular_jetbrainsmono_400regular = 0x7f100008;

        public static int node_modules_expogooglefonts_jetbrainsmono_500medium_italic_jetbrainsmono_500medium_italic = 0x7f100009;

        public static int node_modules_expogooglefonts_jetbrainsmono_500medium_jetbrainsmono_500medium = 0x7f10000a;

        public static int node_modules_expogooglefonts_jetbrainsmono_600semibold_italic_jetbrainsmono_600semibold_italic = 0x7f10000b;

        public static int node_modules_expogooglefonts_jetbrainsmono_600semibold_jetbrainsmono_600semibold = 0x7f10000c;

        public static int node_modules_expogooglefonts_jetbrainsmono_700bold_italic_jetbrainsmono_700bold_italic = 0x7f10000d;

        public static int node_modules_expogooglefonts_jetbrainsmono_700bold_jetbrainsmono_700bold = 0x7f10000e;

        public static int node_modules_expogooglefonts_jetbrainsmono_800extrabold_italic_jetbrainsmono_800extrabold_italic = 0x7f10000f;

        public static int node_modules_expogooglefonts_jetbrainsmono_800extrabold_jetbrainsmono_800extrabold = 0x7f100010;

        public static int node_modules_expogooglefonts_materialsymbols_400regular_materialsymbols_400regular = 0x7f100011;

        public static int node_modules_expogooglefonts_opensans_300light_italic_opensans_300light_italic = 0x7f100012;

        public static int node_modules_expogooglefonts_opensans_300light_opensans_300light = 0x7f100013;

        public static int node_modules_expogooglefonts_opensans_400regular_italic_opensans_400regular_italic = 0x7f100014;

        public static int node_modules_expogooglefonts_opensans_400regular_opensans_400regular = 0x7f100015;

        public static int node_modules_expogooglefonts_opensans_500medium_italic_opensans_500medium_italic = 0x7f100016;

        public static int node_modules_expogooglefonts_opensans_500medium_opensans_500medium = 0x7f100017;

        public static int node_modules_expogooglefonts_opensans_600semibold_italic_opensans_600semibold_italic = 0x7f100018;

        public static int node_modules_expogooglefonts_opensans_600semibold_opensans_600semibold = 0x7f100019;

        public static int node_modules_expogooglefonts_opensans_700bold_italic_opensans_700bold_italic = 0x7f10001a;

        public static int node_modules_expogooglefonts_opensans_700bold_opensans_700bold = 0x7f10001b;

        public static int node_modules_expogooglefonts_opensans_800extrabold_italic_opensans_800extrabold_italic = 0x7f10001c;

        public static int node_modules_expogooglefonts_opensans_800extrabold_opensans_800extrabold = 0x7f10001d;

        public static int node_modules_expogooglefonts_poppins_100thin_italic_poppins_100thin_italic = 0x7f10001e;

        public static int node_modules_expogooglefonts_poppins_100thin_poppins_100thin = 0x7f10001f;

        public static int node_modules_expogooglefonts_poppins_200extralight_italic_poppins_200extralight_italic = 0x7f100020;

        public static int node_modules_expogooglefonts_poppins_200extralight_poppins_200extralight = 0x7f100021;

        public static int node_modules_expogooglefonts_poppins_300light_italic_poppins_300light_italic = 0x7f100022;

        public static int node_modules_expogooglefonts_poppins_300light_poppins_300light = 0x7f100023;

        public static int node_modules_expogooglefonts_poppins_400regular_italic_poppins_400regular_italic = 0x7f100024;

        public static int node_modules_expogooglefonts_poppins_400regular_poppins_400regular = 0x7f100025;

        public static int node_modules_expogooglefonts_poppins_500medium_italic_poppins_500medium_italic = 0x7f100026;

        public static int node_modules_expogooglefonts_poppins_500medium_poppins_500medium = 0x7f100027;

        public static int node_modules_expogooglefonts_poppins_600semibold_italic_poppins_600semibold_italic = 0x7f100028;

        public static int node_modules_expogooglefonts_poppins_600semibold_poppins_600semibold = 0x7f100029;

        public static int node_modules_expogooglefonts_poppins_700bold_italic_poppins_700bold_italic = 0x7f10002a;

        public static int node_modules_expogooglefonts_poppins_700bold_poppins_700bold = 0x7f10002b;

        public static int node_modules_expogooglefonts_poppins_800extrabold_italic_poppins_800extrabold_italic = 0x7f10002c;

        public static int node_modules_expogooglefonts_poppins_800extrabold_poppins_800extrabold = 0x7f10002d;

        public static int node_modules_expogooglefonts_poppins_900black_italic_poppins_900black_italic = 0x7f10002e;

        public static int node_modules_expogooglefonts_poppins_900black_poppins_900black = 0x7f10002f;
    }

    public static final class string {
        private string() {}

        public static int app_name = 0x7f11001f;

        public static int expo_splash_screen_resize_mode = 0x7f110073;

        public static int expo_system_ui_user_interface_style = 0x7f110074;

        public static int react_native_dev_server_ip = 0x7f11014b;
    }

    public static final class style {
        private style() {}

        public static int AppTheme = 0x7f12000d;

        public static int Theme_App_SplashScreen = 0x7f12026a;
    }
}
