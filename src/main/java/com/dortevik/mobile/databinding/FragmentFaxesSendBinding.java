/*
 * Gives typed access to the eighteen child views of the send-fax form, held under a FrameLayout
 * root. Both inflate overloads inflate the layout and hand the root to bind. bind searches for
 * each view by ID in a fixed order and either builds the binding or throws, naming the first one
 * absent. None of the exposed views is the root, so every field comes from a lookup. The binding
 * holds only references: it adds no listeners and keeps no other state.
 */
package com.dortevik.mobile.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.chip.ChipGroup;
import com.google.android.material.materialswitch.MaterialSwitch;
import com.google.android.material.progressindicator.CircularProgressIndicator;
import com.dortevik.mobile.R;

public final class FragmentFaxesSendBinding implements ViewBinding {
  /**
   * Typed as FrameLayout because bind casts the inflated root to it. That cast runs only after all
   * lookups succeed, so a root of another class fails late, with ClassCastException.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final AppCompatImageButton addContactsBtn;

  @NonNull
  public final LinearLayout btnAttachedFiles;

  @NonNull
  public final LinearLayout btnCoverPage;

  @NonNull
  public final LinearLayout btnEditCoverPage;

  @NonNull
  public final ImageView btnOpenCoverPageEditor;

  @NonNull
  public final EditText contactSearchView;

  @NonNull
  public final ChipGroup contacts;

  @NonNull
  public final TextView counterAttachedFiles;

  @NonNull
  public final EditText coverPageNotes;

  @NonNull
  public final TextView coverPageNotesCounter;

  @NonNull
  public final LinearLayout editCoverPage;

  @NonNull
  public final ImageView iconErrorSign;

  @NonNull
  public final CircularProgressIndicator progress;

  @NonNull
  public final TextView recipientsNumber;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final LinearLayout sendFaxForm;

  @NonNull
  public final MaterialSwitch switchCoverPage;

  @NonNull
  public final TextView to;

  /**
   * Private, so instances only come from bind, which has already checked that no argument is null.
   * The fields are final and never reassigned.
   */
  private FragmentFaxesSendBinding(@NonNull FrameLayout rootView,
      @NonNull AppCompatImageButton addContactsBtn, @NonNull LinearLayout btnAttachedFiles,
      @NonNull LinearLayout btnCoverPage, @NonNull LinearLayout btnEditCoverPage,
      @NonNull ImageView btnOpenCoverPageEditor, @NonNull EditText contactSearchView,
      @NonNull ChipGroup contacts, @NonNull TextView counterAttachedFiles,
      @NonNull EditText coverPageNotes, @NonNull TextView coverPageNotesCounter,
      @NonNull LinearLayout editCoverPage, @NonNull ImageView iconErrorSign,
      @NonNull CircularProgressIndicator progress, @NonNull TextView recipientsNumber,
      @NonNull RecyclerView recyclerView, @NonNull LinearLayout sendFaxForm,
      @NonNull MaterialSwitch switchCoverPage, @NonNull TextView to) {
    this.rootView = rootView;
    this.addContactsBtn = addContactsBtn;
    this.btnAttachedFiles = btnAttachedFiles;
    this.btnCoverPage = btnCoverPage;
    this.btnEditCoverPage = btnEditCoverPage;
    this.btnOpenCoverPageEditor = btnOpenCoverPageEditor;
    this.contactSearchView = contactSearchView;
    this.contacts = contacts;
    this.counterAttachedFiles = counterAttachedFiles;
    this.coverPageNotes = coverPageNotes;
    this.coverPageNotesCounter = coverPageNotesCounter;
    this.editCoverPage = editCoverPage;
    this.iconErrorSign = iconErrorSign;
    this.progress = progress;
    this.recipientsNumber = recipientsNumber;
    this.recyclerView = recyclerView;
    this.sendFaxForm = sendFaxForm;
    this.switchCoverPage = switchCoverPage;
    this.to = to;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentFaxesSendBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as the three-argument form with no parent and no attachment, so placing getRoot() in a
    // container is left to the caller.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentFaxesSendBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates detached, so the returned view is the layout root and not the parent. bind
    // relies on that when it casts to FrameLayout.
    View root = inflater.inflate(R.layout.fragment_faxes_send, parent, false);
    if (attachToParent) {
      // Requires a non-null parent when attachToParent is true; otherwise this throws
      // NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentFaxesSendBinding bind(@NonNull View rootView) {
    // Leaves the block with the ID of the first missing view.
    int id;
    // The lookups run in a fixed order, and the first null stops the search. So a layout missing
    // both progress and to reports only progress, because progress is checked first.
    missingId: {
      id = R.id.add_contacts_btn;
      // findChildViewById searches the root's descendants and returns the match as the declared
      // type. A view of a different class under this ID therefore surfaces as ClassCastException,
      // not as a missing view.
      AppCompatImageButton addContactsBtn = ViewBindings.findChildViewById(rootView, id);
      if (addContactsBtn == null) {
        break missingId;
      }

      id = R.id.btn_attached_files;
      LinearLayout btnAttachedFiles = ViewBindings.findChildViewById(rootView, id);
      if (btnAttachedFiles == null) {
        break missingId;
      }

      id = R.id.btn_cover_page;
      LinearLayout btnCoverPage = ViewBindings.findChildViewById(rootView, id);
      if (btnCoverPage == null) {
        break missingId;
      }

      id = R.id.btn_edit_cover_page;
      LinearLayout btnEditCoverPage = ViewBindings.findChildViewById(rootView, id);
      if (btnEditCoverPage == null) {
        break missingId;
      }

      id = R.id.btn_open_cover_page_editor;
      ImageView btnOpenCoverPageEditor = ViewBindings.findChildViewById(rootView, id);
      if (btnOpenCoverPageEditor == null) {
        break missingId;
      }

      id = R.id.contact_search_view;
      EditText contactSearchView = ViewBindings.findChildViewById(rootView, id);
      if (contactSearchView == null) {
        break missingId;
      }

      id = R.id.contacts;
      ChipGroup contacts = ViewBindings.findChildViewById(rootView, id);
      if (contacts == null) {
        break missingId;
      }

      id = R.id.counter_attached_files;
      TextView counterAttachedFiles = ViewBindings.findChildViewById(rootView, id);
      if (counterAttachedFiles == null) {
        break missingId;
      }

      id = R.id.cover_page_notes;
      EditText coverPageNotes = ViewBindings.findChildViewById(rootView, id);
      if (coverPageNotes == null) {
        break missingId;
      }

      id = R.id.cover_page_notes_counter;
      TextView coverPageNotesCounter = ViewBindings.findChildViewById(rootView, id);
      if (coverPageNotesCounter == null) {
        break missingId;
      }

      id = R.id.edit_cover_page;
      LinearLayout editCoverPage = ViewBindings.findChildViewById(rootView, id);
      if (editCoverPage == null) {
        break missingId;
      }

      id = R.id.icon_error_sign;
      ImageView iconErrorSign = ViewBindings.findChildViewById(rootView, id);
      if (iconErrorSign == null) {
        break missingId;
      }

      id = R.id.progress;
      CircularProgressIndicator progress = ViewBindings.findChildViewById(rootView, id);
      if (progress == null) {
        break missingId;
      }

      id = R.id.recipients_number;
      TextView recipientsNumber = ViewBindings.findChildViewById(rootView, id);
      if (recipientsNumber == null) {
        break missingId;
      }

      id = R.id.recycler_view;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.send_fax_form;
      LinearLayout sendFaxForm = ViewBindings.findChildViewById(rootView, id);
      if (sendFaxForm == null) {
        break missingId;
      }

      id = R.id.switch_cover_page;
      MaterialSwitch switchCoverPage = ViewBindings.findChildViewById(rootView, id);
      if (switchCoverPage == null) {
        break missingId;
      }

      id = R.id.to;
      TextView to = ViewBindings.findChildViewById(rootView, id);
      if (to == null) {
        break missingId;
      }

      // Reached only when all eighteen lookups returned non-null, so every constructor argument
      // satisfies its @NonNull contract.
      return new FragmentFaxesSendBinding((FrameLayout) rootView, addContactsBtn, btnAttachedFiles,
          btnCoverPage, btnEditCoverPage, btnOpenCoverPageEditor, contactSearchView, contacts,
          counterAttachedFiles, coverPageNotes, coverPageNotesCounter, editCoverPage, iconErrorSign,
          progress, recipientsNumber, recyclerView, sendFaxForm, switchCoverPage, to);
    }
    // Reached only through a break, so id is always the ID assigned just before the lookup that
    // failed.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
