package com.dralevia.zombieoutpost;

public final class R {
    private R() { }

    public static final class string {
        private string() { }

        public static int app_name=0x7f12005c;
        public static int com_google_firebase_crashlytics_mapping_file_id=0x7f12007f;
        public static int com_google_firebase_crashlytics_version_control_info=0x7f120080;
        public static int google_ads_application_id=0x7f120116;
        public static int google_api_key=0x7f120117;
        public static int google_app_id=0x7f120118;
        public static int google_crash_reporting_api_key=0x7f120119;
        public static int google_storage_bucket=0x7f12011a;
        public static int default_web_client_id=0x7f1200b9;
        public static int app_lovin_key=0x7f12005b;
        public static int default_notification_channel_id=0x7f1200b7;
        public static int fb_login_protocol_scheme=0x7f120111;
        public static int fcm_message=0x7f120113;
        public static int gcm_defaultSenderId=0x7f120115;
        public static int facebook_app_id=0x7f12010c;
        public static int facebook_client_token=0x7f12010d;
        public static int project_id=0x7f1201ee;
    }

    public static final class mipmap {
        private mipmap() { }

        public static int small_notif_icon=0x7f0f0004;
        public static int ic_launcher_monochrome=0x7f0f0003;
        public static int ic_launcher=0x7f0f0000;
        public static int ic_launcher_background=0x7f0f0001;
        public static int ic_launcher_foreground=0x7f0f0002;
    }

    public static final class id {
        private id() { }

        public static int btn_update=0x7f0a00c3;
        public static int message=0x7f0a0304;
    }

    public static final class layout {
        private layout() { }

        public static int alert_dialog=0x7f0d001e;
    }

    public static final class color {
        private color() { }

        public static int ic_background_color=0x7f0600d2;
    }

    public static final class drawable {
        private drawable() { }

        public static int large_notif_icon=0x7f0801da;
        public static int small_notif_icon=0x7f08031c;
    }

    public static final class xml {
        private xml() { }

        public static int network_security_config=0x7f150007;
    }
}
