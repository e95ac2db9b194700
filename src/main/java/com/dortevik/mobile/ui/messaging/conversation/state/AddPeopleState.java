/*
 * Conversation state for adding people to an existing group. It keeps the contacts already in the
 * group and uses them to lower the limit, clear the container, block re-selection and finally hand
 * them back to the controller. The controller calls onCreate, then shouldSelectContact while the
 * user picks, then onFinish or onCancel. Only onFinish passes the existing contacts on.
 */
package com.dortevik.mobile.ui.messaging.conversation.state;

import android.os.Bundle;

import com.dortevik.android.asl.models.ContactModel;
import com.dortevik.mobile.R;
import com.dortevik.mobile.ui.messaging.conversation.ConversationController;

import java.util.HashMap;
import java.util.Map;

import org.parceler.Parcel;
import org.parceler.ParcelConstructor;
import org.parceler.ParcelProperty;
import org.parceler.Parcels;

@Parcel
public class AddPeopleState extends BaseNewConversationState {

  private static final String PROPERTY_EXISTING_CONTACTS = "existingContacts";

  @ParcelProperty(PROPERTY_EXISTING_CONTACTS)
  private Map<String, ContactModel> mExistingContacts;

  @ParcelConstructor
  AddPeopleState(@ParcelProperty(PROPERTY_IS_CONFIRM_ENABLED) boolean isConfirmEnabled,
                 @ParcelProperty(PROPERTY_EXISTING_CONTACTS) Map<String, ContactModel> existingContacts) {
    super(isConfirmEnabled);
    // A null map stays null, and every method below treats null as no existing contacts; a
    // non-null map is copied, so later edits to the caller's map don't reach this state.
    if (existingContacts != null) {
      mExistingContacts = new HashMap<>(existingContacts);
    }
  }

  @Override
  public Bundle getFragmentArgs() {
    Bundle bundle = super.getFragmentArgs();
    // Adds group mode on top of the confirm flag from the base bundle.
    bundle.putBoolean("extra_group_mode", true);
    return bundle;
  }

  @Override
  public void onCreate(ConversationController controller) {
    // super must run first, because it sets the limit to 10 and may clear the container; lowering
    // the limit afterwards keeps the reduced value, e.g. 3 existing contacts leave 10 - 3 = 7.
    super.onCreate(controller);
    if (mExistingContacts != null) {
      // Existing participants count against the group limit of 10
      controller.setMaxContacts(10 - mExistingContacts.size());
    }
  }

  @Override
  int getTitleResId() {
    return R.string.AddParticipants;
  }

  @Override
  boolean isEmptyContainerRequired() {
    // True only when at least one contact already exists, which makes the base onCreate clear the
    // container.
    return mExistingContacts != null && !mExistingContacts.isEmpty();
  }

  @Override
  public void onFinish(ConversationController controller) {
    // super restores the limit of 10 before the existing contacts are passed to addContacts.
    super.onFinish(controller);
    if (mExistingContacts != null && !mExistingContacts.isEmpty()) {
      controller.addContacts(mExistingContacts);
    }
  }

  @Override
  public boolean shouldSelectContact(String key, ContactModel contact) {
    // A contact whose key is already in the group can't be selected again; with no existing map,
    // every contact is selectable.
    return mExistingContacts == null || !mExistingContacts.containsKey(key);
  }

  public static Bundle getStateArgs(Map<String, ContactModel> contacts) {
    Bundle bundle = new Bundle();
    // Parcels.wrap makes the map Parcelable so it can sit in the bundle.
    bundle.putParcelable("contacts_with_numbers", Parcels.wrap(contacts));
    return bundle;
  }

  @Override
  public Map<String, ContactModel> getFixedContacts() {
    // May be null, and callers get the internal map itself rather than a copy.
    return mExistingContacts;
  }
}
