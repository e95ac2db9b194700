package com.dortevik.jcc;

public final class R {
    public static final class raw {
        private raw() {
        }

        public static final int build_version = 0x7f130000;
        public static final int ooma_csl = 0x7f130013;
    }

    private R() {
    }
}
