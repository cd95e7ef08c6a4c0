package com.syrilia.mytakvim;

public final class R {

    private R() {
    }

    public static final class drawable {

        public static int ic_akshami = 0x7f040000;
        public static int ic_dreka = 0x7f040007;
        public static int ic_ikindia = 0x7f040008;
        public static int ic_jacia = 0x7f040009;
        public static int ic_lindja = 0x7f04000a;
        public static int ic_sabahu = 0x7f04000b;
        public static int widget_black_glass = 0x7f040019;
        public static int widget_card_bg = 0x7f04001a;
        public static int widget_glass_bg = 0x7f04001b;
        public static int widget_glass_pill = 0x7f04001c;
        public static int widget_glass_tag = 0x7f04001d;
        public static int widget_glass_tile = 0x7f04001e;
        public static int widget_lock_pill = 0x7f04001f;
        public static int widget_pill_bg = 0x7f040020;
        public static int widget_pure_glass = 0x7f040021;
        public static int widget_samsung_glass = 0x7f040022;
        public static int widget_sub_pill = 0x7f040023;

        private drawable() {
        }
    }

    public static final class id {

        public static int chronoBannerCount = 0x7f050029;
        public static int chronoHomeCount = 0x7f05002a;
        public static int chronoLockCount = 0x7f05002b;
        public static int timeAkshami = 0x7f050055;
        public static int timeDreka = 0x7f050056;
        public static int timeIkindia = 0x7f050057;
        public static int timeJacia = 0x7f050058;
        public static int timeLindja = 0x7f050059;
        public static int timeSabahu = 0x7f05005a;
        public static int txtBannerPrayerName = 0x7f05005c;
        public static int txtHomeNextName = 0x7f05005d;
        public static int txtLockPrayerName = 0x7f05005e;
        public static int txtNext1Name = 0x7f05005f;
        public static int txtNext1Time = 0x7f050060;
        public static int txtNext2Name = 0x7f050061;
        public static int txtNext2Time = 0x7f050062;
        public static int widget_home_root = 0x7f050067;
        public static int widget_lock_root = 0x7f050068;
        public static int widget_root = 0x7f050069;

        private id() {
        }
    }

    public static final class layout {

        public static int widget_banner_4x1 = 0x7f070009;
        public static int widget_homescreen = 0x7f07000a;
        public static int widget_lockscreen = 0x7f07000b;

        private layout() {
        }
    }

    public static final class string {

        public static int app_name = 0x7f080001;
        public static int banner_widget_desc = 0x7f080002;
        public static int lockscreen_widget_desc = 0x7f080011;

        private string() {
        }
    }

    public static final class xml {

        public static int banner_widget_info = 0x7f0b0000;
        public static int homescreen_widget_info = 0x7f0b0001;
        public static int lockscreen_widget_info = 0x7f0b0002;

        private xml() {
        }
    }
}
