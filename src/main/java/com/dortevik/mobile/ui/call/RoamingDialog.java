package com.dortevik.mobile.ui.call;

import android.content.Context;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.dortevik.android.asl.managers.ServiceManager;
import com.dortevik.android.asl.managers.interfaces.IAccountPreferencesManager;
import com.dortevik.android.asl.managers.interfaces.ICallManager;
import com.dortevik.android.asl.utils.PhoneNumberFormatter;
import com.dortevik.mobile.R;
import com.dortevik.mobile.ui.MaterialDialogFragment;

/**
 * Shown instead of placing a cellular call while the device is roaming and the user has not been
 * told about it recently. Continuing records the roaming check, so the notice stays away for the
 * next days, and places the call again; cancelling drops it.
 */
public class RoamingDialog {
    private final MaterialDialogFragment mDialog;

    public RoamingDialog(Context context, final String phoneNumber) {
        String message = context.getString(R.string.RoamingDialogMessage,
                PhoneNumberFormatter.formatNumber(phoneNumber));
        mDialog = MaterialDialogFragment.createDialog(
                context.getString(R.string.RoamingAlert),
                message,
                context.getString(R.string.Continue),
                context.getString(R.string.Cancel),
                new MaterialDialogFragment.OnClickDialogListener() {
                    @Override
                    public void onDialogPositiveClick(DialogFragment dialog) {
                        ServiceManager serviceManager = ServiceManager.getInstance();
                        ((IAccountPreferencesManager) serviceManager.getManager("account_prefs"))
                                .updateRoamingCheckTimestamp();
                        ((ICallManager) serviceManager.getManager("call")).makeCall(phoneNumber, false);
                    }

                    @Override
                    public void onDialogNegativeClick(DialogFragment dialog) {
                        // Nothing to undo: no call was started for the roaming notice.
                    }
                });
    }

    public void show(FragmentManager fragmentManager) {
        mDialog.show(fragmentManager);
    }

    public boolean isAdded() {
        return mDialog.isAdded();
    }
}
