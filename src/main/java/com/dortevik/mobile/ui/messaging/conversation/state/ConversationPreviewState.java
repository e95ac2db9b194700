/*
 * State for previewing a conversation with a chosen set of contacts. onCreate replaces the
 * controller's contacts with the stored map, and the fragment receives that same map plus the
 * focus flag. The search view stays visible with the selection UI turned on. The contact limit
 * comes from ConversationState.onCreate and is 10.
 */
package com.dortevik.mobile.ui.messaging.conversation.state;

import android.os.Bundle;

import com.dortevik.android.asl.models.ContactModel;
import com.dortevik.mobile.R;
import com.dortevik.mobile.ui.messaging.ThreadFragmentFactory;
import com.dortevik.mobile.ui.messaging.conversation.ConversationController;
import com.dortevik.mobile.ui.messaging.search.CustomizableSearchView;

import java.util.HashMap;
import java.util.Map;

import org.parceler.Parcel;
import org.parceler.ParcelConstructor;
import org.parceler.ParcelProperty;
import org.parceler.Parcels;

@Parcel
public class ConversationPreviewState extends ConversationState {

  private static final String PROPERTY_CONTACTS = "previewContacts";
  private static final String PROPERTY_FOCUS = "requestFocus";

  @ParcelProperty(PROPERTY_CONTACTS)
  private Map<String, ContactModel> mContacts;
  @ParcelProperty(PROPERTY_FOCUS)
  private final boolean mIsRequestMsgFocus;

  @ParcelConstructor
  ConversationPreviewState(@ParcelProperty(PROPERTY_CONTACTS) Map<String, ContactModel> contacts,
                           @ParcelProperty(PROPERTY_FOCUS) boolean isRequestMsgFocus) {
    // contacts must not be null, since HashMap's copy constructor rejects null; the copy keeps
    // this state apart from later changes to the caller's map.
    mContacts = new HashMap<>(contacts);
    mIsRequestMsgFocus = isRequestMsgFocus;
  }

  @Override
  public Bundle getFragmentArgs() {
    Bundle bundle = new Bundle();
    // Parcels.wrap makes the map Parcelable, under the same key that AddPeopleState and
    // ConversationViewState use.
    bundle.putParcelable("contacts_with_numbers", Parcels.wrap(mContacts));
    bundle.putBoolean("extra_request_msg_focus", mIsRequestMsgFocus);
    return bundle;
  }

  @Override
  int getTitleResId() {
    return R.string.MessagingConversation;
  }

  @Override
  public String getFragmentTag() {
    return ThreadFragmentFactory.MESSAGES_TAG;
  }

  @Override
  public void onCreate(ConversationController controller) {
    // super sets the limit to 10 before the contacts are replaced.
    super.onCreate(controller);
    controller.replaceContacts(mContacts);
  }

  @Override
  public void setupContactsView(CustomizableSearchView searchView) {
    searchView.updateVisibility(true);
    searchView.setContactSelectionUI(true);
  }

  /**
   * Holds only the focus flag; unlike getFragmentArgs, it carries no contacts.
   */
  public static Bundle getStateArgs(boolean requestMsgFocus) {
    Bundle bundle = new Bundle();
    bundle.putBoolean("extra_request_msg_focus", requestMsgFocus);
    return bundle;
  }
}
