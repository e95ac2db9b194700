/*
 * Groups shared keys and codes: a preference key, event priority levels, calling-mode names,
 * notification actions and extras, alarm and job request codes, and server node names.
 * Nodes.fromUrl turns a server URL into one of the node names by substring checks tried in a fixed
 * order. Each class has a private constructor, so it is used only through its static members.
 */
package com.dortevik.android.asl.utils;

public class Constants
{
    public static final String CONTACTS_PERMISSION_ASKED_BEFORE = "contacts_permission_asked_before";

    public static final int EVENT_PRIORITY_MEDIUM = 1;
    public static final int EVENT_PRIORITY_HIGH = 2;

	private Constants()
	{
	}

	public static class CallingMode
	{
		public static final String CELLULAR = "cellular";
		public static final String VOIP = "voip";

		private CallingMode()
		{
		}
	}

    public static class Notification
    {
        public final static String ACTION_CELL_CALL = "com.voxter.mobile.CELL_CALL_ACTION";
        public final static String ACTION_SYNC = "com.voxter.mobile.SYNC_ACTION";

		public final static String EXTRA_UNREAD_VM_COUNT = "vm_count";
        public final static String EXTRA_MISSED_CALLS_COUNT = "calls_count";

		public final static String EXTRA_CONTACT_NAME = "contact_name";

		public final static String EXTRA_VM_BOX_ID = "vm_box_id";
		public final static String EXTRA_VM_BOX_NAME = "vm_box_name";

        private Notification()
        {
        }
    }

    public static class AlarmCodes
    {
    	public static final int PUSH_PROXY_REG_CODE = 2;

    	private AlarmCodes()
		{
		}
    }

    /**
     * LOKI, MAPLE and CUSTOM are never returned by fromUrl; the other names each have a matching
     * check there.
     */
    public static class Nodes
    {
		public static final String PROD = "Production";
		public static final String SANDBOX = "Sandbox";
		public static final String CERT = "Cert";
		public static final String ALPHA = "Alpha";
		public static final String MERA = "Larch";
		public static final String SIMON = "Rowan";
		public static final String CHEN = "Cedar";
		public static final String SZETO = "Spruce";
		public static final String BRIGGS = "Birch";
		public static final String FRAME = "Frame";
		public static final String LOKI = "Loki";
		public static final String MAPLE = "Maple";
		public static final String CUSTOM = "Custom";

		private Nodes()
		{
		}

        /**
         * Maps a full server URL to a short node name by matching known host parts.
         * @param nodeName - string with full node URL.
         * @return short node name, or null if the URL matches no known node
         */
		public static String fromUrl(String nodeName)
		{
			// Checks run top to bottom and the first match wins, so a URL containing host parts of
			// two nodes maps to the earlier one. nodeName must not be null, since contains is
			// called on it directly.
			if (nodeName.contains("apiv2.vendor.example"))
			{
				return Constants.Nodes.PROD;
			}
			if (nodeName.contains("api-sandbox.vendor.example"))
			{
				return Constants.Nodes.SANDBOX;
			}
			// Either substring selects CERT; the second has no domain part, so any URL containing
			// it matches, whatever its host.
			if (nodeName.contains("api-qa.vendor.example") || nodeName.contains("cert-skynet"))
			{
				return Constants.Nodes.CERT;
			}
			if (nodeName.contains("api-alpha.vendor.example"))
			{
				return Constants.Nodes.ALPHA;
			}
			if (nodeName.contains("api-larch.vendor.example"))
			{
				return Constants.Nodes.MERA;
			}
			if (nodeName.contains("api-rowan.vendor.example"))
			{
				return Constants.Nodes.SIMON;
			}
			if (nodeName.contains("api-cedar.vendor.example"))
			{
				return Constants.Nodes.CHEN;
			}
			if (nodeName.contains("api-spruce.vendor.example"))
			{
				return Constants.Nodes.SZETO;
			}
			// Two different host parts both map to the same node name.
			if (nodeName.contains("birch-skynet.vendor.example") || nodeName.contains("elm-skynet.vendor.example"))
			{
				return Constants.Nodes.BRIGGS;
			}
			// Both substrings here carry no domain, so they match anywhere in the URL.
			if (nodeName.contains("frame-skynet") || nodeName.contains("api-frame"))
			{
				return Constants.Nodes.FRAME;
			}
			return null;
		}
    }

    public static class JobIdsCodes
	{
    	public static final int POST_MIGRATION_RELOGIN_SERVICE_JOB_ID = 1004;
    	private JobIdsCodes()
		{
		}
	}
}
