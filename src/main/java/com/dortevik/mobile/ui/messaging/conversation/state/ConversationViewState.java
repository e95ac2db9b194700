/*
 * State for viewing an existing conversation. The fragment receives the contacts, the focus flag,
 * an optional notification type and extra_handle_title set to true, while getTitle here yields an
 * empty string. The search view is hidden. The contact limit stays at the base value of 10,
 * because no lifecycle hook is overridden.
 */
package com.dortevik.mobile.ui.messaging.conversation.state;

import android.os.Bundle;

import com.dortevik.android.asl.models.ContactModel;
import com.dortevik.mobile.ui.messaging.ThreadFragmentFactory;
import com.dortevik.mobile.ui.messaging.search.CustomizableSearchView;

import java.util.Map;

import org.parceler.Parcel;
import org.parceler.ParcelConstructor;
import org.parceler.ParcelProperty;
import org.parceler.Parcels;

@Parcel
public class ConversationViewState extends ConversationState {

  private static final String PROPERTY_CONTACTS = "contacts";
  private static final String PROPERTY_NOTIFICATION_TYPE = "notificationType";
  private static final String PROPERTY_FOCUS = "requestFocus";

  @ParcelProperty(PROPERTY_CONTACTS)
  private final Map<String, ContactModel> mContacts;
  @ParcelProperty(PROPERTY_NOTIFICATION_TYPE)
  private final String mNotificationType;
  @ParcelProperty(PROPERTY_FOCUS)
  private final boolean mIsRequestMsgFocus;

  @ParcelConstructor
  ConversationViewState(@ParcelProperty(PROPERTY_CONTACTS) Map<String, ContactModel> contacts,
                        @ParcelProperty(PROPERTY_NOTIFICATION_TYPE) String notificationType,
                        @ParcelProperty(PROPERTY_FOCUS) boolean requestMsgFocus) {
    // Unlike the other states, this one keeps the caller's map itself, so later changes to that
    // map show through.
    mContacts = contacts;
    mNotificationType = notificationType;
    mIsRequestMsgFocus = requestMsgFocus;
  }

  @Override
  public Bundle getFragmentArgs() {
    Bundle bundle = new Bundle();
    // Always true for this state.
    bundle.putBoolean("extra_handle_title", true);
    bundle.putParcelable("contacts_with_numbers", Parcels.wrap(mContacts));
    bundle.putBoolean("extra_request_msg_focus", mIsRequestMsgFocus);
    // The key is only present when a type was given.
    if (mNotificationType != null) {
      bundle.putString("notification_type", mNotificationType);
    }
    return bundle;
  }

  @Override
  int getTitleResId() {
    // No title resource, so getTitle turns this into an empty string.
    return INVALID_TITLE_RESID;
  }

  @Override
  public String getFragmentTag() {
    return ThreadFragmentFactory.MESSAGES_TAG;
  }

  public static Bundle getStateArgs(String notificationType, boolean requestMsgFocus) {
    Bundle bundle = new Bundle();
    // Here the type is put even when it is null, unlike in getFragmentArgs.
    bundle.putString("notification_type", notificationType);
    bundle.putBoolean("extra_request_msg_focus", requestMsgFocus);
    return bundle;
  }

  @Override
  public void setupContactsView(CustomizableSearchView searchView) {
    // BaseNewConversationState and ConversationPreviewState both make the search view visible;
    // this state hides it.
    searchView.updateVisibility(false);
  }

}
