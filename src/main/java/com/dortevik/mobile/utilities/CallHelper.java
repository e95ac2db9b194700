/*
 * Routes outgoing calls, mainly emergency calls, either through the system dialer or through the
 * app's own calling path inherited from AbsCallHelper. handleEmergencyNumber picks the route from
 * the device's phone type. The dialer route stores the number in sEmergencyNumber and registers a
 * call-state listener that clears it once the phone goes off-hook. When the activity later calls
 * showEmergencyDialogIfNeeded, a number that is still set means no call went off-hook, so the user
 * is offered the in-app call instead. Both branches of that method unregister the listener, and
 * all of this state lives in static fields shared with the lazily created singleton.
 */
package com.dortevik.mobile.utilities;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;

import com.dortevik.android.asl.managers.ServiceManager;
import com.dortevik.android.asl.managers.interfaces.ICallManager;
import com.dortevik.android.asl.managers.interfaces.IConfigurationManager;
import com.dortevik.mobile.R;
import com.dortevik.mobile.ui.BaseActivity;
import com.dortevik.mobile.ui.MaterialDialogFragment;

public class CallHelper extends AbsCallHelper {
	/**
	 * Number handed to the system dialer; it is non-null only between callByNativeApp and either
	 * an off-hook state or removePhoneStateListener.
	 */
	private static String sEmergencyNumber;
    private static CallHelper mInstance;

    public static CallHelper getInstance() {
        if (mInstance == null) {
            mInstance = new CallHelper();
        }

        return mInstance;
    }

	/**
	 * One shared listener instance, so passing the same object with LISTEN_NONE in
	 * removePhoneStateListener unregisters what setPhoneStateListener registered.
	 */
	private static final PhoneStateListener mPhoneStateListener = new PhoneStateListener() {
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            super.onCallStateChanged(state, incomingNumber);
            // Off-hook means the dialer actually placed a call, so clearing the number here stops
            // showEmergencyDialogIfNeeded from offering a second attempt.
            if (state == TelephonyManager.CALL_STATE_OFFHOOK) {
                sEmergencyNumber = null;
            }
        }
	};

    public void unparkCall(final AppCompatActivity activity, final int slot) {
    	if (!checkNetworkStatus()) {
    		return;
    	}

        final ICallManager manager = (ICallManager) ServiceManager.getInstance().getManager("call");
        final String number = manager.getParkedSlotDialNumber(slot);

        // The activity must be a BaseActivity, or this cast throws ClassCastException; the
        // emergency in-app route casts the same way.
        makeCallWithCheckPermissions((BaseActivity)activity, number, false);
    }

	protected static String getBlockCallerIdPrefix() {
		final IConfigurationManager configurationManager = (IConfigurationManager) ServiceManager.getInstance().getManager("configuration");
		return configurationManager.getConfiguration().getAnonymousNumberPrefix();
	}

	static boolean isBlockOutboundCallerID() {
		return false;
	}

	void handleEmergencyNumber(AppCompatActivity activity, String number) {
		makeEmergencyCall(activity, number);
	}

    private void makeEmergencyCall(final AppCompatActivity activity, String number) {
        // A null service is treated below the same as a device reporting PHONE_TYPE_NONE.
        TelephonyManager tM = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);

        // if the device does not have the ability to make calls, use Ooma app to make the call
        if ((tM == null) || (tM.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE)) {
            makeEmergencyCallUsingApp(activity, number);
        // if the device can make calls, use native app to make the call
        } else {
            callByNativeApp(activity, number);
        }
    }

    private void makeEmergencyCallUsingApp(AppCompatActivity activity, String number) {
        if (checkNetworkStatus()) {
            makeCallWithCheckPermissions((BaseActivity)activity, number, false);
        }
    }

    public boolean showEmergencyDialogIfNeeded(final AppCompatActivity activity) {
        if (null != sEmergencyNumber) {
            // The number is read here, before removePhoneStateListener clears the static field;
            // reversing the two calls would pass null to the dialog.
            showOomaEmergencyCallDialog(activity, sEmergencyNumber);
            removePhoneStateListener(activity);

            return true;
        }

        removePhoneStateListener(activity);
        return false;
    }

    private void showOomaEmergencyCallDialog(AppCompatActivity activity, final String emergencyNumber) {
        MaterialDialogFragment.createDialog(activity.getString(R.string.EmergencyCall),
                activity.getString(R.string.DlgEmergencyCallOomaMsg, emergencyNumber),
                activity.getString(R.string.Yes), activity.getString(R.string.No),
                new MaterialDialogFragment.OnClickDialogListener() {
                    @Override
                    public void onDialogPositiveClick(DialogFragment dialog) {
                        // Only the positive button dials, and it still goes through the network
                        // check in makeEmergencyCallUsingApp.
                        makeEmergencyCallUsingApp(activity, emergencyNumber);
                        dialog.dismiss();
                    }

                    @Override
                    public void onDialogNegativeClick(DialogFragment dialog) {
                        dialog.dismiss();
                    }
                }).show(activity.getSupportFragmentManager());
    }

	private static void callByNativeApp(Context context, String number) {
		final Intent darlIntent = new Intent(Intent.ACTION_DIAL);
		// ACTION_DIAL opens the dialer with the number filled in, and the user must still press
		// call there.
		darlIntent.setData(Uri.parse("tel:" + number));
		// Stored before the dialer starts so that the listener and showEmergencyDialogIfNeeded can
		// both see it.
		sEmergencyNumber = number;

		// Registered before startActivity so the off-hook change from a call placed in the dialer
		// is not missed.
		setPhoneStateListener(context);
		context.startActivity(darlIntent);
	}

	private static void setPhoneStateListener(Context context) {
		TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		telephonyManager.listen(mPhoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
	}

	private static void removePhoneStateListener(Context context) {
		TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        sEmergencyNumber = null;
        telephonyManager.listen(mPhoneStateListener, PhoneStateListener.LISTEN_NONE);
	}
}
