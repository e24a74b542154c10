package com.brivino;

/**
 * Resource ids of the support chat. res/values/public.xml pins each of them, so the resources that
 * aapt compiles keep these ids.
 */
public final class R {
    private R() { }

    public static final class id {
        private id() { }

        public static int answer=0x7f0a0318;
        public static int attachButton=0x7f0a0308;
        public static int buttons=0x7f0a031a;
        public static int chat=0x7f0a0000;
        public static int chatLayout=0x7f0a0307;
        public static int chatMessage=0x7f0a0309;
        public static int contact_us=0x7f0a031b;
        public static int footerText=0x7f0a0319;
        public static int fragment_container_view=0x7f0a031d;
        public static int listview=0x7f0a031c;
        public static int message=0x7f0a0304;
        public static int noButton=0x7f0a030c;
        public static int okButton=0x7f0a031e;
        public static int question=0x7f0a0317;
        public static int questions=0x7f0a0316;
        public static int recycler_gchat=0x7f0a0306;
        public static int resolveDialog=0x7f0a030a;
        public static int tabLayout=0x7f0a0315;
        public static int text_chat_message_me=0x7f0a0311;
        public static int text_chat_message_other=0x7f0a030e;
        public static int text_chat_system=0x7f0a0314;
        public static int text_chat_timestamp_me=0x7f0a0313;
        public static int text_chat_timestamp_other=0x7f0a0310;
        public static int text_chat_user_other=0x7f0a030d;
        public static int thumbnail=0x7f0a030f;
        public static int toolBar=0x7f0a0305;
        public static int upload_progress=0x7f0a0312;
        public static int yesButton=0x7f0a030b;
    }

    public static final class layout {
        private layout() { }

        public static int chat=0x7f0d0000;
        public static int chat_recived=0x7f0d0001;
        public static int chat_sent=0x7f0d0002;
        public static int chat_system=0x7f0d0003;
        public static int faq_tab=0x7f0d0004;
        public static int faq_view=0x7f0d0005;
        public static int section=0x7f0d0006;
        public static int sections=0x7f0d0007;
        public static int support_layout=0x7f0d0008;
        public static int upload_limit_dialog=0x7f0d0009;
    }

    public static final class string {
        private string() { }

        public static int helpful=0x7f120009;
        public static int not_helpful=0x7f12000a;
        public static int upload_limit_text=0x7f12000b;
    }

    public static final class style {
        private style() { }

        public static int Theme_Support=0x7f020000;
    }
}
