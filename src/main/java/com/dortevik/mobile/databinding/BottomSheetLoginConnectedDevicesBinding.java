/*
 * Binds the views of the connected devices bottom sheet: a close icon, a list, a body text and a
 * title. inflate builds the tree from R.layout.bottom_sheet_login_connected_devices and passes its
 * root to bind. bind looks up the four children by id in a fixed order. It stops with a
 * NullPointerException naming the first one absent. Every field is assigned once in the private
 * constructor and never reassigned.
 */
package com.dortevik.mobile.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dortevik.mobile.R;

public final class BottomSheetLoginConnectedDevicesBinding implements ViewBinding {
  /**
   * Root of the layout; bind casts it to ConstraintLayout, so another root type fails with a
   * ClassCastException rather than the missing-view error.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView bottomSheetDevicesClose;

  /**
   * This class only binds the list and sets no adapter or layout manager on it.
   */
  @NonNull
  public final RecyclerView bottomSheetDevicesList;

  @NonNull
  public final TextView bottomSheetDevicesText;

  @NonNull
  public final TextView bottomSheetDevicesTitle;

  private BottomSheetLoginConnectedDevicesBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView bottomSheetDevicesClose, @NonNull RecyclerView bottomSheetDevicesList,
      @NonNull TextView bottomSheetDevicesText, @NonNull TextView bottomSheetDevicesTitle) {
    this.rootView = rootView;
    this.bottomSheetDevicesClose = bottomSheetDevicesClose;
    this.bottomSheetDevicesList = bottomSheetDevicesList;
    this.bottomSheetDevicesText = bottomSheetDevicesText;
    this.bottomSheetDevicesTitle = bottomSheetDevicesTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BottomSheetLoginConnectedDevicesBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BottomSheetLoginConnectedDevicesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching, so a given parent only supplies layout parameters. The addView
    // below attaches when requested, and with attachToParent true a null parent makes it throw a
    // NullPointerException.
    View root = inflater.inflate(R.layout.bottom_sheet_login_connected_devices, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BottomSheetLoginConnectedDevicesBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    // Each step stores its id before the lookup, so a break leaves id naming the view that was not
    // found. Example: if bottom_sheet_devices_text is missing, the close icon and list are found,
    // id holds R.id.bottom_sheet_devices_text, and the title is never searched.
    missingId: {
      id = R.id.bottom_sheet_devices_close;
      ImageView bottomSheetDevicesClose = ViewBindings.findChildViewById(rootView, id);
      if (bottomSheetDevicesClose == null) {
        break missingId;
      }

      id = R.id.bottom_sheet_devices_list;
      RecyclerView bottomSheetDevicesList = ViewBindings.findChildViewById(rootView, id);
      if (bottomSheetDevicesList == null) {
        break missingId;
      }

      id = R.id.bottom_sheet_devices_text;
      TextView bottomSheetDevicesText = ViewBindings.findChildViewById(rootView, id);
      if (bottomSheetDevicesText == null) {
        break missingId;
      }

      id = R.id.bottom_sheet_devices_title;
      TextView bottomSheetDevicesTitle = ViewBindings.findChildViewById(rootView, id);
      if (bottomSheetDevicesTitle == null) {
        break missingId;
      }

      return new BottomSheetLoginConnectedDevicesBinding((ConstraintLayout) rootView,
          bottomSheetDevicesClose, bottomSheetDevicesList, bottomSheetDevicesText,
          bottomSheetDevicesTitle);
    }
    // Converts the stored id to its full package, type and entry name, so the exception identifies
    // the missing layout entry by name rather than by number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
