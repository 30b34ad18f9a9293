package com.rallerel.imgo.p2p;

public final class R {
    public static final class layout {
        public static final int activity_main=0x7f03001b;
    }
    public static final class string {
        public static final int app_name=0x7f050000;
        public static final int hello_world=0x7f050001;
    }
}
