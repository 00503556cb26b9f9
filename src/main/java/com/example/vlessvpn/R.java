package com.example.vlessvpn;

public final class R {

    private R() {
    }

    public static final class string {
        public static int app_name = 0x7f0f001e;

        private string() {
        }
    }

    public static final class mipmap {
        public static int ic_launcher = 0x7f0d0000;
        public static int ic_launcher_round = 0x7f0d0001;

        private mipmap() {
        }
    }

    public static final class drawable {
        public static int ic_launcher_background = 0x7f0700a5;
        public static int ic_launcher_foreground = 0x7f0700a6;
        public static int ic_paste = 0x7f0700ae;
        public static int ic_qr_code = 0x7f0700af;
        public static int ic_vpn_tile = 0x7f0700b1;

        private drawable() {
        }
    }

    public static final class xml {
        public static int backup_rules = 0x7f120000;
        public static int data_extraction_rules = 0x7f120001;

        private xml() {
        }
    }

    public static final class style {
        public static int Theme_VlessVPN = 0x7f100278;

        private style() {
        }
    }
}
