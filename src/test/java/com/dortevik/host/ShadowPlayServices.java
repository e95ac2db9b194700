package com.dortevik.host;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.messaging.FirebaseMessaging;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;

/**
 * The phone's Google Play services, which Robolectric does not have (a stand-in for the host's
 * push service, Firebase Cloud Messaging, which is not rebuilt): Play services are present, and
 * Firebase messaging gives this install its push token ({@link PushHost#token()}), through which
 * the pushes that the server stand-in sends reach the app. The served Firebase classes stay; only
 * these calls are answered here. Registered in robolectric.properties.
 */
public final class ShadowPlayServices {
    private ShadowPlayServices() {
    }

    @Implements(GoogleApiAvailability.class)
    public static class Availability {
        @Implementation
        protected int isGooglePlayServicesAvailable(Context context) {
            return ConnectionResult.SUCCESS;
        }

        @Implementation
        protected int isGooglePlayServicesAvailable(Context context, int minApkVersion) {
            return ConnectionResult.SUCCESS;
        }
    }

    @Implements(FirebaseMessaging.class)
    public static class Messaging {
        @Implementation
        protected static FirebaseMessaging getInstance() {
            return Shadow.newInstanceOf(FirebaseMessaging.class);
        }

        @Implementation
        protected Task<String> getToken() {
            return Tasks.forResult(PushHost.INSTANCE.token());
        }
    }
}
