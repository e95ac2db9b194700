/*
 * Gives the user feedback while a cellular call is being placed, in one of two forms. The full
 * form shows the callee's name and photo, a description naming the bridge number, and continue,
 * do-not-show and cancel buttons; the other form is a plain progress dialog. The constructor
 * builds the dialog and registers on the service event bus, and release() dismisses it and
 * unregisters. release() is reached from the cancel button, the dismiss listener, an arriving GSM
 * call or a started app call. In full mode the name and photo are first filled from the number,
 * then replaced when the asynchronous contact lookup posts its result. setListener must be called
 * after construction to wire the full dialog's buttons.
 */
package com.dortevik.mobile.ui.call;

import android.content.Context;
import android.net.Uri;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.google.android.material.button.MaterialButton;
import com.dortevik.android.asl.account.managers.IAccountManager;
import com.dortevik.android.asl.events.ContactGetByNumberEvent;
import com.dortevik.android.asl.events.GsmCallEvent;
import com.dortevik.android.asl.events.OomaCallStartedEvent;
import com.dortevik.android.asl.managers.ServiceManager;
import com.dortevik.android.asl.managers.interfaces.IContactsManager;
import com.dortevik.android.asl.models.AccountModel;
import com.dortevik.android.asl.models.ContactModel;
import com.dortevik.android.asl.models.NumberModel;
import com.dortevik.android.asl.models.webapi.ExtensionsModel;
import com.dortevik.android.asl.utils.ContactUtils;
import com.dortevik.android.asl.utils.PhoneNumberFormatter;
import com.dortevik.mobile.R;
import com.dortevik.mobile.ui.CellularCallInitiator;
import com.dortevik.mobile.ui.CircleTransform;
import com.dortevik.mobile.ui.MaterialDialogFragment;
import com.dortevik.mobile.utilities.ContactExtKt;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Dialog that used to show feedback for user while cellular call is initiated
 */

public class CircuitSwitchDialog {
    private Context mContext;
    private MaterialDialogFragment mDialog;
    private ImageView                   mPhoto;
    private MaterialButton mContinueBtn;
    private MaterialButton              mDoNotShowBtn;
    private TextView                    mContactNameView;
    private TextView                    mDescriptionView;
    /**
     * Set only by the continue or do-not-show buttons; the dismiss listener reads it to tell a
     * deliberate continue from a plain close.
     */
    private boolean mIsContinued;
    private String mCalleeNumber;
    private String mBridgeNumber;

    public CircuitSwitchDialog(final Context context, String calleeNumber, String bridgeNumber, boolean needToShowFullDialog) {
        mContext = context;
        mIsContinued = false;
        mCalleeNumber = calleeNumber;
        mBridgeNumber = bridgeNumber;

        // createDialog fills the view fields, so they stay null in progress mode and every later
        // use of them checks for null first.
        mDialog = createDialog(calleeNumber, needToShowFullDialog);

        //Here we set dismiss listener to cancel the call with showing UI feedback
        mDialog.setOnDismissListener(new MaterialDialogFragment.OnDialogDismissListener()
        {
            @Override
            public void onDismiss(DialogFragment dialog)
            {
                // if we just closed dialog
                if (!mIsContinued && needToShowFullDialog) {
                    CellularCallInitiator.getInstance().cancelCall();
                }
                release();

            }
        });

        EventBus eventBus = ServiceManager.getInstance().getEventBus();
        // EventBus throws when the same subscriber registers twice, hence the check.
        if (!eventBus.isRegistered(this))
            eventBus.register(this);
    }

    private MaterialDialogFragment createDialog(String calleeNumber, boolean needToShowFullDialog) {
        MaterialDialogFragment dialog;
        if (needToShowFullDialog) {
            View view = View.inflate(mContext, R.layout.dialog_circuit_switch, null);

            mPhoto = (ImageView) view.findViewById(R.id.circuit_switch_caller_photo);
            IContactsManager contactsMan = (IContactsManager) ServiceManager.getInstance().getManager("contacts");

            mContinueBtn = (MaterialButton) view.findViewById(R.id.circuit_switch_btn_continue);
            mDoNotShowBtn = (MaterialButton) view.findViewById(R.id.circuit_switch_btn_do_not_show);
            ImageButton mCancelBtn = (ImageButton) view.findViewById(R.id.circuit_switch_btn_cancel);
            mCancelBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Cancel only releases; the call is not cancelled here, and mIsContinued is
                    // still false at this point.
                    release();
                }
            });

            // The first line starts as the formatted number; for an extension with at least one
            // match, the first match's name replaces it.
            String firstLine = PhoneNumberFormatter.formatNumber(calleeNumber);
            if (ContactUtils.isExtension(calleeNumber)) {
                List<ExtensionsModel.Extension> ext = contactsMan.getExtensionByNumber(calleeNumber, true, true);
                if (!ext.isEmpty())
                    firstLine = ext.get(0).getName();
             }
            mContactNameView = (TextView) view.findViewById(R.id.circuit_switch_contact_name);
            mDescriptionView = (TextView) view.findViewById(R.id.circuit_switch_description_message);
            updateContactViewsWithName(firstLine);

            CircleTransform transform = new CircleTransform();
            // With a null Uri Picasso loads nothing and shows the unknown-contact placeholder
            // until the lookup result arrives.
            Picasso.get().load((Uri) null)
                    .placeholder(R.drawable.ic_contact_unknown)
                    .transform(transform)
                    .into(mPhoto);

            // The contact lookup below is asynchronous; its result comes back as a
            // ContactGetByNumberEvent, handled by onContactGetByNumberEvent.
            dialog = MaterialDialogFragment.createDialog(null, null, null, null, view, null);

            //request contact information
            contactsMan.getContactsByNumberAsync(calleeNumber, true, true, true);
        } else {
            dialog = MaterialDialogFragment.createProgressDialog(mContext, null, mContext.getString(R.string.PlacingYourCall));
        }
        return dialog;
    }

    public void setListener(final CellularDialogListener listener) {
        // The buttons exist only in full mode, so in progress mode this does nothing.
        if (mContinueBtn != null && mDoNotShowBtn !=null) {
            View.OnClickListener clickListener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mIsContinued = true;
                    listener.onContinueButtonClicked();
                }
            };
            mContinueBtn.setOnClickListener(clickListener);
            mDoNotShowBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Saves the choice in the current account through the account manager, then
                    // runs the continue handler, so both buttons mark the dialog continued and
                    // notify the listener.
                    IAccountManager accountMan = (IAccountManager) ServiceManager.getInstance().getManager("account");
                    AccountModel account = accountMan.getCurrentAccount();
                    account.setNeedToShowCellDialog(false);
                    accountMan.updateAccount(account);
                    clickListener.onClick(v);
                }
            });
        }
    }

    public interface CellularDialogListener {
        void onContinueButtonClicked();
    }

    public void show (FragmentManager fragmentManager){
        if(null != mDialog) {
            mDialog.show(fragmentManager);
        }
    }

    public void release() {
        // Both steps are guarded, so calling release again after the dialog is gone and
        // unregistered does nothing further.
        if (isAdded())
            mDialog.dismissAllowingStateLoss();

        EventBus eventBus = ServiceManager.getInstance().getEventBus();
        if (eventBus.isRegistered(this))
            eventBus.unregister(this);
    }

    public void setContinueEnabled(boolean isEnabled) {
        if (mContinueBtn != null)
            mContinueBtn.setEnabled(isEnabled);
    }

    public boolean isAdded() {
        return (mDialog!=null && mDialog.isAdded());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGsmCallEvent (GsmCallEvent event) {
        // Only an arriving GSM call closes the dialog; other GSM states are ignored.
        if (event.getGsmCallState() == GsmCallEvent.GsmCallState.ARRIVED)
            release();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onOomaCallStartedEvent (OomaCallStartedEvent event) {
        release();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onContactGetByNumberEvent(ContactGetByNumberEvent event) {
        // Lookups for other numbers arrive on the same bus, so results are filtered by the callee
        // number.
        if (event.isThisForMe(mCalleeNumber))
            onContactsInfoReceived(event.getContactModelList());
    }

    /**
     * Sets contact picture and name from the received contact info
     */
    private void onContactsInfoReceived(ArrayList<ContactModel> contactModelList) {
        // Drops results that come in progress mode or after the dialog was removed.
        if (mPhoto == null || mContactNameView == null || !isAdded())
            return;

        if (contactModelList != null && !contactModelList.isEmpty()) {

            CircleTransform transform = new CircleTransform();
            ContactModel contactModel = contactModelList.get(0);
            // Only the first contact and its first number are used. When that number's type is 2,
            // no lookup URI is built and the name is not replaced, so Picasso gets a null URI and
            // only the contact's icon placeholder shows.
            int contactType = ((NumberModel) contactModel.getNumbers().get(0)).getType();
            Uri uri = null;
            if (contactType != 2) {
                String lookupKey = contactModel.getLookupKey();
                if (!TextUtils.isEmpty(lookupKey))
                    uri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_LOOKUP_URI, lookupKey);

                updateContactViewsWithName(contactModel.getName());
            }
            Picasso.get().load(uri)
                    .placeholder(ContactExtKt.getContactIconId(contactModel))
                    .transform(transform)
                    .into(mPhoto);
        }

    }

    private void updateContactViewsWithName(String name) {
        if (mDescriptionView == null || mContactNameView == null)
            return;

        // Called once with the number or extension name and again with the looked-up contact name;
        // each time the description gets the formatted bridge number plus the name, and the name
        // view gets the name.
        String circuitDescription = mContext.getString(R.string.CellularDescriptionServiceNumber,
                PhoneNumberFormatter.formatNumber(mBridgeNumber), name);
        mDescriptionView.setText(circuitDescription);
        mContactNameView.setText(name);
    }
}
