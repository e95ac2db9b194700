/*
 * Carries a NewGroupConversationState through an Android Parcel. The wire format is the same as
 * for the one-to-one state: an identity key, then the confirm-enabled flag as 1 or 0. Reading
 * takes a different order: the flag is read first and passed to the constructor, so the object
 * exists only after its data is read. It is then registered under both its reserved slot and its
 * parcel id.
 */
package com.dortevik.mobile.ui.messaging.conversation.state;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.InjectionUtil;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class NewGroupConversationState$$Parcelable
    implements Parcelable, ParcelWrapper<com.dortevik.mobile.ui.messaging.conversation.state.NewGroupConversationState>
{

  private com.dortevik.mobile.ui.messaging.conversation.state.NewGroupConversationState newGroupConversationState;

  public NewGroupConversationState$$Parcelable(com.dortevik.mobile.ui.messaging.conversation.state.NewGroupConversationState state) {
    newGroupConversationState = state;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel parcel, int flags) {
    write(newGroupConversationState, parcel, flags, new IdentityCollection());
  }

  public static void write(com.dortevik.mobile.ui.messaging.conversation.state.NewGroupConversationState state, Parcel parcel, int flags, IdentityCollection identity) {
    // -1 marks an instance not yet written in this pass; any other key is written alone as a
    // back-reference.
    int key = identity.getKey(state);
    if (key != -1) {
      parcel.writeInt(key);
    } else {
      parcel.writeInt(identity.put(state));
      // Writing reads the base class field by name, while reading goes through the constructor;
      // both sides must keep to the same single int.
      Boolean isConfirmEnabled = InjectionUtil.getField(boolean.class, com.dortevik.mobile.ui.messaging.conversation.state.BaseNewConversationState.class, state, "mIsConfirmEnabled");
      parcel.writeInt(isConfirmEnabled.booleanValue() ? 1 : 0);
    }
  }

  @Override
  public com.dortevik.mobile.ui.messaging.conversation.state.NewGroupConversationState getParcel() {
    return newGroupConversationState;
  }

  public static com.dortevik.mobile.ui.messaging.conversation.state.NewGroupConversationState read(Parcel parcel, IdentityCollection identity) {
    int id = parcel.readInt();
    if (identity.containsKey(id)) {
      // A reserved but unfilled id means the object for this id is still waiting on its
      // constructor arguments. That happens only if reading those arguments led back to it, and
      // with no instance to return, reading stops.
      if (identity.isReserved(id)) {
        throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
      }
      return (com.dortevik.mobile.ui.messaging.conversation.state.NewGroupConversationState) identity.get(id);
    } else {
      int reservation = identity.reserve();
      // The flag must be read before construction because the constructor needs it. A parcel
      // holding 1 yields a state created with true, and anything else gives false.
      boolean isConfirmEnabled = parcel.readInt() == 1;
      com.dortevik.mobile.ui.messaging.conversation.state.NewGroupConversationState state = new com.dortevik.mobile.ui.messaging.conversation.state.NewGroupConversationState(isConfirmEnabled);
      identity.put(reservation, state);
      identity.put(id, state);
      return state;
    }
  }

  public static final Parcelable.Creator<NewGroupConversationState$$Parcelable> CREATOR
      = new Parcelable.Creator<NewGroupConversationState$$Parcelable>() {
    @Override
    public NewGroupConversationState$$Parcelable createFromParcel(Parcel parcel) {
      // Each unparcel starts its own IdentityCollection, so shared identities are resolved only
      // within this one parcel.
      return new NewGroupConversationState$$Parcelable(read(parcel, new IdentityCollection()));
    }

    @Override
    public NewGroupConversationState$$Parcelable[] newArray(int size) {
      return new NewGroupConversationState$$Parcelable[size];
    }
  };
}
