/*
 * Hosts a contact picker that returns the picked contact to the activity that launched it. It
 * reads a mode name from the launching intent, titles the toolbar by mode, and shows the matching
 * contacts fragment. The fragment reports a pick under the result key "nav_on_contact_selected".
 * The listener passes the parcelable to onContactClick, which sets RESULT_OK with the contact, or
 * RESULT_CANCELED when it is null, and finishes.
 */
package com.dortevik.mobile.ui.contacts;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.dortevik.android.asl.models.Contact;
import com.dortevik.mobile.R;
import com.dortevik.mobile.ui.BaseActivity;
import com.dortevik.mobile.ui.fragments.AbsContactsFragmentFactory;
import com.dortevik.mobile.ui.fragments.AbstractFragmentFactory;
import com.dortevik.mobile.ui.fragments.ContactsFragmentFactory;

public class SelectContactsActivity extends BaseActivity {

    /**
     * The value must be a ContactMode constant name, because getContactMode converts it with
     * valueOf.
     */
    public static final String CONTACT_MODE_ID_EXTRA = "contact_mode_id_extra";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_select_contact);

        Intent intent = getIntent();
        String mode = intent.getStringExtra(CONTACT_MODE_ID_EXTRA);

        ContactMode contactModeObj = getContactMode(mode);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(getTitle(contactModeObj));
        }

        // With the activity as lifecycle owner, results are delivered only while it is at least
        // started, and the listener is removed when it is destroyed.
        getSupportFragmentManager().setFragmentResultListener("nav_on_contact_selected",
                this,
                (requestKey, result) -> {
                    Contact contact = result.getParcelable("contact_extra");
                    onContactClick(contact);
                });

        String fragmentName;

        // A missing mode extra gives a null mode, which is treated as DEFAULT and shows the
        // contacts list.
        switch (contactModeObj != null ? contactModeObj : ContactMode.DEFAULT) {
            case FAXES:
                fragmentName = AbsContactsFragmentFactory.FAXES_TAG;
                break;
            case FAVOURITES:
                fragmentName = AbsContactsFragmentFactory.FAVORITES_TAG;
                break;
            default:
                fragmentName = AbsContactsFragmentFactory.CONTACTS_TAG;
                break;
        }

        // Passes the whole extras bundle on to the fragment, including the mode extra.
        showFragment(fragmentName, getIntent().getExtras(), R.id.container);
    }

    private ContactMode getContactMode(String modeId) {
        // A null id maps to null; an unknown name makes valueOf throw IllegalArgumentException.
        return modeId == null
                ? null
                : ContactMode.valueOf(modeId);
    }

    /**
     * Only FAVOURITES has its own title; every other mode, and null, gets the add-contact title.
     */
    private int getTitle(ContactMode contactModeObj){
        if (contactModeObj != null
                && contactModeObj == ContactMode.FAVOURITES) {
            return R.string.AddToFavorites;
        } else {
            return R.string.AddContact;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    public void onContactClick(Contact contact) {
        Intent intent = new Intent();
        if (contact != null) {
            intent.putExtra("contact_extra", contact);
            setResult(RESULT_OK, intent);
        } else  {
            setResult(RESULT_CANCELED, intent);
        }
        finish();
    }

    /**
     * The returned factory handles all three tags that onCreate can choose.
     */
    @Override
    protected AbstractFragmentFactory getFragmentFactory() {
        return new ContactsFragmentFactory();
    }

    public enum ContactMode {
        DEFAULT,
        FAXES,
        FAVOURITES
    }
}
