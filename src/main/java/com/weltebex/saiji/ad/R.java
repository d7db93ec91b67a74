package com.weltebex.saiji.ad;

public final class R {
    private R() {
    }

    public static final class string {
        public static int app_name = 0x7f10001d;
        public static int default_web_client_id = 0x7f10002b;
        public static int pangle_app_id = 0x7f100069;
        public static int pangle_app_name = 0x7f10006a;
        public static int pangle_reward_code_id = 0x7f10006b;
        public static int tap_client_id = 0x7f100073;
        public static int tap_client_token = 0x7f100074;

        private string() {
        }
    }

    public static final class mipmap {
        public static int ic_launcher = 0x7f0d0000;
        public static int ic_launcher_background = 0x7f0d0001;
        public static int ic_launcher_foreground = 0x7f0d0002;
        public static int ic_launcher_round = 0x7f0d0003;

        private mipmap() {
        }
    }
}
