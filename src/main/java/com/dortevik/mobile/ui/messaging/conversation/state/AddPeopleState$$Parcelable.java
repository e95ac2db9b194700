/*
 * Lets an AddPeopleState travel through an Android Parcel and rebuilds it on the other side.
 * writeToParcel and CREATOR each start a fresh IdentityCollection and hand off to the static write
 * and read. Those methods record every instance under an integer id, so an instance met again is
 * written as that id alone. Fields go out in a fixed order: id, confirm flag, contact count (or -1
 * for null), then key and contact pairs. read must take them back in exactly that order.
 */
package com.dortevik.mobile.ui.messaging.conversation.state;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class AddPeopleState$$Parcelable
    implements Parcelable, ParcelWrapper<com.dortevik.mobile.ui.messaging.conversation.state.AddPeopleState> {

private com.dortevik.mobile.ui.messaging.conversation.state.AddPeopleState addPeopleState$$0;

public AddPeopleState$$Parcelable(com.dortevik.mobile.ui.messaging.conversation.state.AddPeopleState addPeopleState$$2) {
  addPeopleState$$0 = addPeopleState$$2;
}

@Override
public void writeToParcel(Parcel parcel$$0, int flags) {
  // A new IdentityCollection per call means ids are shared only within this one write; an outer
  // write that already holds a collection can call the static method with it instead.
  write(addPeopleState$$0, parcel$$0, flags, new IdentityCollection());
}

public static void write(com.dortevik.mobile.ui.messaging.conversation.state.AddPeopleState addPeopleState$$1, Parcel parcel$$1, int flags, IdentityCollection identityMap$$0) {
  // getKey gives -1 when this instance hasn't been written yet in this collection; otherwise only
  // its existing id goes out, and the reader returns the instance it already built for that id.
  int identity$$0 = identityMap$$0.getKey(addPeopleState$$1);
  if (identity$$0 != -1) {
  parcel$$1.writeInt(identity$$0);
  } else {
  // put assigns the next id and records the instance before its fields are written, so a reference
  // back to it among those fields would come out as just that id.
  parcel$$1.writeInt(identityMap$$0.put(addPeopleState$$1));
  // Private fields are read by name through InjectionUtil, and the confirm flag is looked up on
  // BaseNewConversationState, so renaming mIsConfirmEnabled or mExistingContacts breaks this
  // wrapper. The boolean travels as an int, 1 or 0.
  parcel$$1.writeInt(org.parceler.InjectionUtil.getField(boolean.class, com.dortevik.mobile.ui.messaging.conversation.state.BaseNewConversationState.class, addPeopleState$$1, "mIsConfirmEnabled").booleanValue() ? 1 : 0);
  if (org.parceler.InjectionUtil.getField(new org.parceler.InjectionUtil.GenericType<java.util.Map<java.lang.String, com.dortevik.android.asl.models.ContactModel>>(), com.dortevik.mobile.ui.messaging.conversation.state.AddPeopleState.class, addPeopleState$$1, "mExistingContacts") == null) {
  // -1 marks a null map and is kept distinct from an empty map, which writes 0 and no entries.
  parcel$$1.writeInt(-1);
  } else {
  parcel$$1.writeInt(org.parceler.InjectionUtil.getField(new org.parceler.InjectionUtil.GenericType<java.util.Map<java.lang.String, com.dortevik.android.asl.models.ContactModel>>(), com.dortevik.mobile.ui.messaging.conversation.state.AddPeopleState.class, addPeopleState$$1, "mExistingContacts").size());
  for (java.util.Map.Entry<java.lang.String, com.dortevik.android.asl.models.ContactModel> entry$$0 : org.parceler.InjectionUtil.getField(new org.parceler.InjectionUtil.GenericType<java.util.Map<java.lang.String, com.dortevik.android.asl.models.ContactModel>>(), com.dortevik.mobile.ui.messaging.conversation.state.AddPeopleState.class, addPeopleState$$1, "mExistingContacts").entrySet()) {
  parcel$$1.writeString(entry$$0.getKey());
  // Each contact is written in its own Parcelable form; a map of 2 contacts gives count 2, then
  // key, contact, key, contact.
  parcel$$1.writeParcelable(entry$$0.getValue(), flags);
  }
  }
  }
}

@Override
public com.dortevik.mobile.ui.messaging.conversation.state.AddPeopleState getParcel() {
  return addPeopleState$$0;
}

public static com.dortevik.mobile.ui.messaging.conversation.state.AddPeopleState read(Parcel parcel$$3, IdentityCollection identityMap$$1) {
  // The first int is the id written by write, either for a new instance or as a back-reference to
  // one already read.
  int identity$$1 = parcel$$3.readInt();
  if (identityMap$$1.containsKey(identity$$1)) {
  // A reserved id belongs to an instance whose constructor arguments are still being read, so
  // meeting it again means it refers to itself through its own constructor input and cannot be
  // built.
  if (identityMap$$1.isReserved(identity$$1)) {
    throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
  }
  return (com.dortevik.mobile.ui.messaging.conversation.state.AddPeopleState) identityMap$$1.get(identity$$1);
  } else {
  // Reserving a slot before reading the fields lets a nested reference to this same instance be
  // caught as a loop.
  int key$$0 = identityMap$$1.reserve();
  // Any value other than 1 reads as false.
  boolean is_mIsConfirmEnabled$$0 = parcel$$3.readInt() == 1;
  int count$$0 = parcel$$3.readInt();
  java.util.Map<java.lang.String, com.dortevik.android.asl.models.ContactModel> map$$0;
  // A negative count restores the null map that write encoded as -1.
  if (count$$0 < 0) {
  map$$0 = null;
  } else {
  map$$0 = (java.util.Map<java.lang.String, com.dortevik.android.asl.models.ContactModel>) new java.util.HashMap(org.parceler.MapsUtil.initialHashMapCapacity(count$$0));
  for (int index$$0 = 0; index$$0 < count$$0; index$$0++) {
  java.lang.String lkey$$0 = parcel$$3.readString();
  // Contacts are unpacked with this wrapper's class loader.
  com.dortevik.android.asl.models.ContactModel lcontactmodel$$0 = (com.dortevik.android.asl.models.ContactModel) parcel$$3.readParcelable(com.dortevik.mobile.ui.messaging.conversation.state.AddPeopleState$$Parcelable.class.getClassLoader());
  map$$0.put(lkey$$0, lcontactmodel$$0);
  }
  }
  // The state is rebuilt through its @ParcelConstructor, which copies the map once more.
  com.dortevik.mobile.ui.messaging.conversation.state.AddPeopleState addPeopleState$$3 = new com.dortevik.mobile.ui.messaging.conversation.state.AddPeopleState(is_mIsConfirmEnabled$$0, map$$0);
  // Both the reserved key and the id from the parcel now point at the finished instance, so later
  // back-references resolve to it instead of hitting the reservation.
  identityMap$$1.put(key$$0, addPeopleState$$3);
  identityMap$$1.put(identity$$1, addPeopleState$$3);
  return addPeopleState$$3;
  }
}

@Override
public int describeContents() {
  // 0 means the parcel holds no file descriptors.
  return 0;
}

public static final Parcelable.Creator<AddPeopleState$$Parcelable> CREATOR = new Parcelable.Creator<AddPeopleState$$Parcelable>() {
@Override
public AddPeopleState$$Parcelable[] newArray(int size) {
  return new AddPeopleState$$Parcelable[size];
}

@Override
public AddPeopleState$$Parcelable createFromParcel(Parcel parcel$$2) {
  // Each top-level unparcel starts its own IdentityCollection, matching writeToParcel.
  return new AddPeopleState$$Parcelable(read(parcel$$2, new IdentityCollection()));
}
};
}
