/*
 * Lets a NewConversationState travel through an Android Parcel by wrapping it in a Parcelable. A
 * write puts out an identity key and then the single confirm-enabled flag as an int. A read takes
 * the same two ints in the same order, builds the object with its no-argument constructor and then
 * sets the flag. An IdentityCollection shared across one write or read pass lets an instance met
 * twice be written once and restored as the same object.
 */
package com.dortevik.mobile.ui.messaging.conversation.state;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.InjectionUtil;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class NewConversationState$$Parcelable
    implements Parcelable, ParcelWrapper<com.dortevik.mobile.ui.messaging.conversation.state.NewConversationState>
{

  /**
   * Wrapped instance, set by the constructor or by CREATOR after a read, and handed back by
   * getParcel.
   */
  private com.dortevik.mobile.ui.messaging.conversation.state.NewConversationState newConversationState;

  public NewConversationState$$Parcelable(com.dortevik.mobile.ui.messaging.conversation.state.NewConversationState state) {
    newConversationState = state;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel parcel, int flags) {
    // Each top-level write starts a fresh IdentityCollection, so back-references only reach within
    // this one parcel.
    write(newConversationState, parcel, flags, new IdentityCollection());
  }

  public static void write(com.dortevik.mobile.ui.messaging.conversation.state.NewConversationState state, Parcel parcel, int flags, IdentityCollection identity) {
    // A key other than -1 means this instance was already written in this pass. Only its key goes
    // out, and the read side returns the object it built earlier for that key.
    int key = identity.getKey(state);
    if (key != -1) {
      parcel.writeInt(key);
    } else {
      parcel.writeInt(identity.put(state));
      // The flag is fetched by field name from BaseNewConversationState, so this string must match
      // the field declared there.
      Boolean isConfirmEnabled = InjectionUtil.getField(boolean.class, com.dortevik.mobile.ui.messaging.conversation.state.BaseNewConversationState.class, state, "mIsConfirmEnabled");
      parcel.writeInt(isConfirmEnabled.booleanValue() ? 1 : 0);
    }
  }

  @Override
  public com.dortevik.mobile.ui.messaging.conversation.state.NewConversationState getParcel() {
    return newConversationState;
  }

  public static com.dortevik.mobile.ui.messaging.conversation.state.NewConversationState read(Parcel parcel, IdentityCollection identity) {
    int id = parcel.readInt();
    if (identity.containsKey(id)) {
      if (identity.isReserved(id)) {
        throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
      }
      return (com.dortevik.mobile.ui.messaging.conversation.state.NewConversationState) identity.get(id);
    } else {
      // The new instance is stored in a reserved slot before its flag is read, so it is registered
      // while still being filled.
      int reservation = identity.reserve();
      com.dortevik.mobile.ui.messaging.conversation.state.NewConversationState state = new com.dortevik.mobile.ui.messaging.conversation.state.NewConversationState();
      identity.put(reservation, state);
      // Only exactly 1 reads as true; 0 or any other int gives false, matching the 1 or 0 written
      // above.
      boolean isConfirmEnabled = parcel.readInt() == 1;
      InjectionUtil.setField(com.dortevik.mobile.ui.messaging.conversation.state.BaseNewConversationState.class, state, "mIsConfirmEnabled", isConfirmEnabled);
      // Registering under the parcel id lets later occurrences of the same key in this pass return
      // this very object.
      identity.put(id, state);
      return state;
    }
  }

  public static final Parcelable.Creator<NewConversationState$$Parcelable> CREATOR
      = new Parcelable.Creator<NewConversationState$$Parcelable>() {
    @Override
    public NewConversationState$$Parcelable createFromParcel(Parcel parcel) {
      return new NewConversationState$$Parcelable(read(parcel, new IdentityCollection()));
    }

    @Override
    public NewConversationState$$Parcelable[] newArray(int size) {
      return new NewConversationState$$Parcelable[size];
    }
  };
}
