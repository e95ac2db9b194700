/*
 * Groups fixed strings used around login: values under DEBUG_MENU names and the names and
 * endpoints of selectable server nodes. Both nested classes hold only static final constants, and
 * the private constructor keeps the outer class from being instantiated.
 */
package com.dortevik.mobile.utilities;

public class Constants {

    private Constants() {
    }

    public static class Login {
        public static final String DEBUG_MENU_NUMBER = "666-272";
        public static final String DEBUG_MENU_EXTENSION = "9999";
        public static final String DEBUG_MENU_USERNAME = "ooma qa";
        public static final String DEBUG_MENU_PASSWORD = "<debug_menu_password>";
    }

    public static class LoginDebug {
        public static final String NODE_EX_PROD = "Production";
        public static final String NODE_EX_CERT = "Cert";
        public static final String NODE_EX_FRAME = "Frame";
        public static final String NODE_EX_MERA = "Mera";
        public static final String NODE_EX_BRIGGS = "Briggs";
        public static final String NODE_EX_MAPLE = "Maple";
        public static final String NODE_LOKI = "Loki";
        public static final String NODE_EX_SANDBOX = "Sandbox";
        public static final String NODE_EX_CUSTOM = "Custom";
        public static final String NODE_CUSTOM_DA3 = "DA3";
        public static final String NODE_CUSTOM_DC3 = "DC3";
        public static final String NODE_CUSTOM_PROTOCOL_HTTP = "http://";
        public static final String NODE_CUSTOM_PROTOCOL_HTTPS = "https://";
        /**
         * NODE_EX_CUSTOM and the two protocol prefixes are left out of this list, while DA3 and
         * DC3 are in it; any code indexing into the array depends on this order.
         */
        public static final String[] NODES_ENTRIES = new String[]{NODE_EX_PROD, NODE_EX_CERT, NODE_EX_FRAME, NODE_EX_MERA, NODE_EX_BRIGGS,NODE_EX_MAPLE, NODE_LOKI, NODE_EX_SANDBOX, NODE_CUSTOM_DA3, NODE_CUSTOM_DC3};

        /**
         * DA3 and DC3 share the same server and web API values; only their SIP hosts differ.
         */
        public static final String NODE_DA3_SERVER = "https://mobileserver.example/v2/";
        public static final String NODE_DC3_SERVER = "https://mobileserver.example/v2/";

        /**
         * DA3 uses an IPv4 literal and DC3 a host name.
         */
        public static final String NODE_DA3_SIP = "203.0.113.35";
        public static final String NODE_DC3_SIP = "siptest.example";

        public static final String NODE_DA3_WEB_API = "https://webapi.example/v1/";
        public static final String NODE_DC3_WEB_API = "https://webapi.example/v1/";

    }
}
