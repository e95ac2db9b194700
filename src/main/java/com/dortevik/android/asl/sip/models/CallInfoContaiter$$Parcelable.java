/*
 * Wraps a CallInfoContaiter so it can be passed through an Android Parcel, using Parceler's
 * IdentityCollection so each instance is written once and later references are written as its
 * integer identity. Writing puts the identity first and, only for an instance not seen before, its
 * six fields in a fixed order; reading consumes the identity and then those fields in exactly the
 * same order, so the two sequences must be changed together. When reading, an identity already in
 * the collection returns the stored instance, and an identity that is only reserved is treated as
 * a loop and raises ParcelerRuntimeException.
 */
package com.dortevik.android.asl.sip.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.dortevik.call.CallInfo;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class CallInfoContaiter$$Parcelable
    implements Parcelable, ParcelWrapper<CallInfoContaiter>
{

  /**
   * Each createFromParcel starts a fresh IdentityCollection, so shared identities resolve only
   * within one top-level read.
   */
  public static final Parcelable.Creator<CallInfoContaiter$$Parcelable> CREATOR = new Creator<CallInfoContaiter$$Parcelable>() {


    @Override
    public CallInfoContaiter$$Parcelable createFromParcel(Parcel parcel$$2) {
      return new CallInfoContaiter$$Parcelable(read(parcel$$2, new IdentityCollection()));
    }

    @Override
    public CallInfoContaiter$$Parcelable[] newArray(int size) {
      return new CallInfoContaiter$$Parcelable[size];
    }
  }
  ;
  private CallInfoContaiter callInfoContaiter$$0;

  public CallInfoContaiter$$Parcelable(CallInfoContaiter callInfoContaiter$$2) {
    this.callInfoContaiter$$0 = callInfoContaiter$$2;
  }

  @Override
  public void writeToParcel(Parcel parcel$$0, int flags) {
    write(callInfoContaiter$$0, parcel$$0, flags, new IdentityCollection());
  }

  public static void write(CallInfoContaiter callInfoContaiter$$1, Parcel parcel$$1, int flags, IdentityCollection identityMap$$1) {
    // A result of -1 means this instance has not been written yet in this pass; any other value
    // means the fields are already in the parcel and only the identity is repeated.
    int identity$$1 = identityMap$$1 .getKey(callInfoContaiter$$1);
    if (identity$$1 != -1) {
      parcel$$1 .writeInt(identity$$1);
    } else {
      identity$$1 = identityMap$$1 .put(callInfoContaiter$$1);
      parcel$$1 .writeInt(identity$$1);
      // The field order here (time, merged id, CallInfo, inception number, ringtone, remote name)
      // must match the reads in read() one for one, or every following value is misread.
      parcel$$1 .writeLong(callInfoContaiter$$1.mConnectionTime);
      parcel$$1 .writeString(callInfoContaiter$$1.mergedWithCallId);
      parcel$$1 .writeParcelable(callInfoContaiter$$1.mCallInfo, flags);
      parcel$$1 .writeString(callInfoContaiter$$1.inceptionNumber);
      parcel$$1 .writeString(callInfoContaiter$$1.ringtoneUri);
      parcel$$1 .writeString(callInfoContaiter$$1.remoteName);
    }
  }

  @Override
  public CallInfoContaiter getParcel() {
    return callInfoContaiter$$0;
  }

  public static CallInfoContaiter read(Parcel parcel$$4, IdentityCollection identityMap$$2) {
    int identity$$2 = parcel$$4 .readInt();
    // A known identity means the instance was already rebuilt earlier in this parcel, so the same
    // object is returned and shared references stay shared.
    if (identityMap$$2 .containsKey (identity$$2)) {
      if (identityMap$$2 .isReserved(identity$$2)) {
        throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
      }
      return ((CallInfoContaiter) identityMap$$2 .get(identity$$2));
    } else {
      // A slot is reserved and filled with the empty instance before any field is read, so a
      // nested read that meets the same identity finds an object instead of the reserved marker.
      int key$$2 = identityMap$$2 .reserve();
      CallInfoContaiter callInfoContaiter$$3 = new CallInfoContaiter();
      identityMap$$2 .put(key$$2, callInfoContaiter$$3);
      callInfoContaiter$$3.mConnectionTime = parcel$$4 .readLong();
      callInfoContaiter$$3.mergedWithCallId = parcel$$4 .readString();
      // The nested CallInfo is read with this wrapper's class loader, so that loader must be able
      // to see the CallInfo class.
      callInfoContaiter$$3.mCallInfo = parcel$$4 .readParcelable(CallInfoContaiter$$Parcelable.class.getClassLoader());
      callInfoContaiter$$3.inceptionNumber = parcel$$4 .readString();
      callInfoContaiter$$3.ringtoneUri = parcel$$4 .readString();
      callInfoContaiter$$3.remoteName = parcel$$4 .readString();
      // Registers the instance under the identity written by the sender, so later occurrences of
      // that identity in the same parcel resolve to this object.
      identityMap$$2 .put(identity$$2, callInfoContaiter$$3);
      return callInfoContaiter$$3;
    }
  }

  @Override
  public int describeContents() {
    return  0;
  }

}
