/*
 * Binds the dialog_custom_servers layout to final fields: four TextInputLayouts and a
 * MaterialButton, under a LinearLayout root. inflate creates the tree with the parent used only
 * for layout params, attaches it on request, then calls bind. bind checks the five ids in a fixed
 * order and constructs the binding only when all exist. Otherwise the first absent id is reported
 * in a NullPointerException, so callers never receive a partially filled binding.
 */
package com.dortevik.mobile.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputLayout;
import com.dortevik.mobile.R;

public final class DialogCustomServersBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Typed as the TextInputLayout container rather than its edit text, so the entered text must be
   * read through the layout's own edit text.
   */
  @NonNull
  public final TextInputLayout dlgCustomDnsServersInputLayout;

  @NonNull
  public final TextInputLayout dlgCustomSipServerInputLayout;

  @NonNull
  public final TextInputLayout dlgCustomWebApiServerInputLayout;

  @NonNull
  public final TextInputLayout dlgCustomWebServerInputLayout;

  @NonNull
  public final MaterialButton fromQrCode;

  private DialogCustomServersBinding(@NonNull LinearLayout rootView,
      @NonNull TextInputLayout dlgCustomDnsServersInputLayout,
      @NonNull TextInputLayout dlgCustomSipServerInputLayout,
      @NonNull TextInputLayout dlgCustomWebApiServerInputLayout,
      @NonNull TextInputLayout dlgCustomWebServerInputLayout,
      @NonNull MaterialButton fromQrCode) {
    this.rootView = rootView;
    this.dlgCustomDnsServersInputLayout = dlgCustomDnsServersInputLayout;
    this.dlgCustomSipServerInputLayout = dlgCustomSipServerInputLayout;
    this.dlgCustomWebApiServerInputLayout = dlgCustomWebApiServerInputLayout;
    this.dlgCustomWebServerInputLayout = dlgCustomWebServerInputLayout;
    this.fromQrCode = fromQrCode;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogCustomServersBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent, so the returned root is detached and lacks container layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogCustomServersBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Because false is always passed here, the inflater never attaches the view itself; the branch
    // below does it only when asked, and then parent must be non-null.
    View root = inflater.inflate(R.layout.dialog_custom_servers, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogCustomServersBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; a missing one breaks out with its id.
    int id;
    missingId: {
      id = R.id.dlg_custom_dns_servers_input_layout;
      // If a view with this id exists but is not a TextInputLayout, the assignment throws
      // ClassCastException rather than counting as missing.
      TextInputLayout dlgCustomDnsServersInputLayout = ViewBindings.findChildViewById(rootView, id);
      if (dlgCustomDnsServersInputLayout == null) {
        break missingId;
      }

      id = R.id.dlg_custom_sip_server_input_layout;
      TextInputLayout dlgCustomSipServerInputLayout = ViewBindings.findChildViewById(rootView, id);
      if (dlgCustomSipServerInputLayout == null) {
        break missingId;
      }

      id = R.id.dlg_custom_web_api_server_input_layout;
      TextInputLayout dlgCustomWebApiServerInputLayout = ViewBindings.findChildViewById(rootView, id);
      if (dlgCustomWebApiServerInputLayout == null) {
        break missingId;
      }

      id = R.id.dlg_custom_web_server_input_layout;
      TextInputLayout dlgCustomWebServerInputLayout = ViewBindings.findChildViewById(rootView, id);
      if (dlgCustomWebServerInputLayout == null) {
        break missingId;
      }

      // The button is checked last. It is reported only when all four input layouts were found.
      id = R.id.from_qr_code;
      MaterialButton fromQrCode = ViewBindings.findChildViewById(rootView, id);
      if (fromQrCode == null) {
        break missingId;
      }

      // The root is cast, not searched for, so it must be a LinearLayout or this throws
      // ClassCastException.
      return new DialogCustomServersBinding((LinearLayout) rootView,
          dlgCustomDnsServersInputLayout, dlgCustomSipServerInputLayout,
          dlgCustomWebApiServerInputLayout, dlgCustomWebServerInputLayout, fromQrCode);
    }
    // The message uses the id held at the break. For example, with the web API and web server
    // layouts both absent, the web API id is checked first, so the message ends in
    // id/dlg_custom_web_api_server_input_layout.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
