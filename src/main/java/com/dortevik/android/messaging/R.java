package com.dortevik.android.messaging;

/**
 * This class holds localization symbols for messaging sdk.
 */

public final class R {

    private R() {}

    public static final class string {

        public static final int app_name = 2132018024;

        private string() {}

    }

}
