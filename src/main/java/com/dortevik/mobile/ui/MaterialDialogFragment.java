/*
 * Builds an AlertDialog-backed DialogFragment from a Bundle of strings (title, message, button
 * labels, single-choice items) plus objects kept only in memory (listeners and a custom view).
 * setArguments and onCreateDialog both call initFields, which reads the Bundle and calls
 * updateDialog; updateDialog does nothing until the fragment has an activity, so the AlertDialog
 * is actually built during onCreateDialog. Because listeners and views cannot go into the saved
 * state, two flags are saved instead, and a recreated instance dismisses itself in onStart. Button
 * clicks go through onClick or a replaced positive-button handler to OnClickDialogListener, and
 * single-choice picks go through onItemSelected.
 */
package com.dortevik.mobile.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.dortevik.android.asl.utils.ASLog;
import com.dortevik.mobile.R;

/**
 * Android DialogFragment with Material design.
 */
@SuppressWarnings({"WeakerAccess", "unused"})
public class MaterialDialogFragment extends DialogFragment implements DialogInterface.OnClickListener {

	// Saved-state keys for flags that record whether a click listener or a custom view existed
	// before recreation.
	public static final String KEY_HAS_LISTENER = "has_listener";
	public static final String KEY_HAS_CUSTOM_VIEW = "has_custom_view";

	public static final String EXTRA_DIALOG_HEIGHT = "dialog_height";
	public static final String EXTRA_TITLE_ARG = "dialog_title";
	public static final String EXTRA_MESSAGE_ARG = "dialog_message";
	public static final String EXTRA_POSITIVE_BTN_ARG = "dialog_pos_btn";
	public static final String EXTRA_NEGATIVE_BTN_ARG = "dialog_neg_btn";
	public static final String EXTRA_SINGLE_CHOICE_ITEMS = "dialog_single_choice_items";
	public static final String EXTRA_SINGLE_CHOICE_CHECKED_ITEM = "dialog_single_choice_checked_item";

	// Index preselected by the single-choice factories that take no checked index.
	private static final int DEFAULT_SINGLE_CHOICE_ITEM = 0;

	@Nullable private OnDialogDismissListener mDismissListener;
	@Nullable private OnClickDialogListener mClickListener;
	@Nullable private OnSingleItemSelectListener mItemSelectedListener;
	private String mTitle;
	private String mMessage;
	private String mPositiveBtn;
	private String mNegativeBtn;
	private String[] mSingleChoiceItems;
	// Index handed to setSingleChoiceItems; it is 0 when the Bundle has no value for the key.
	private int mSingleChoiceCheckedItem;
	private View mCustomView;
	// Created once by updateDialog; later calls change this same instance instead of building a
	// new one.
	private AlertDialog mDialog;
	// True when the saved state says a listener or custom view existed, which this recreated
	// instance no longer holds.
	private boolean mIsNeedDismiss;
	// When true, onStart sets the window's soft input mode to adjust-pan.
	private boolean mEnableSoftInputMode;

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			// Listeners and custom views are not restored, so a recreated dialog is dismissed
			mIsNeedDismiss = savedInstanceState.getBoolean(KEY_HAS_LISTENER)
					|| savedInstanceState.getBoolean(KEY_HAS_CUSTOM_VIEW);
		}
		// Runs again here because the factories call setArguments before the fragment is attached,
		// when getActivity is null and updateDialog returns without building anything.
		initFields(getArguments());
		return mDialog;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// A Bundle cannot carry the listener or view objects, so only their presence is recorded
		// for the next onCreateDialog.
		outState.putBoolean(KEY_HAS_LISTENER, mClickListener != null);
		outState.putBoolean(KEY_HAS_CUSTOM_VIEW, mCustomView != null);
		super.onSaveInstanceState(outState);
	}

	@Override
	public void setArguments(Bundle args) {
		super.setArguments(args);
		initFields(args);
	}

	@Override
	public void onStart() {
		super.onStart();
		if (mIsNeedDismiss) {
			try {
				// The state-loss variant lets the dismissal go ahead even after state was saved;
				// any IllegalStateException is logged instead of thrown.
				dismissAllowingStateLoss();
			} catch (IllegalStateException e) {
				ASLog.e("MaterialDialogFragment: Unable to dismiss the dialog: " + e.getMessage());
			}
		} else {
			Window dialogWindow = getDialog().getWindow();
			if(mEnableSoftInputMode && dialogWindow != null) {
				// Adjust-pan moves the window so the focused input field stays visible above the
				// keyboard.
				dialogWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
			}
		}
	}

	public void show(FragmentManager fragmentManager) {
		show(fragmentManager, "MaterialDialogFragment");
	}

	@Override
	public void show(FragmentManager manager, String tag) {
		try {
			super.show(manager, tag);
			// Running pending transactions makes show take effect immediately, so the dialog
			// exists when this returns; an invalid Activity state is logged instead of thrown.
			manager.executePendingTransactions();
		} catch (IllegalStateException e) {
			String msg = "Please check Activity state before showing the fragment: " + e.getMessage();
			ASLog.e(msg);
		}
	}

	@Override
	public int show(FragmentTransaction transaction, String tag) {
		// Stays -1 when show throws; otherwise it holds the value returned by super.show.
		int showStatus = -1;
		try {
			showStatus = super.show(transaction, tag);
		} catch (IllegalStateException e) {
			String msg = "Please check Activity state before showing the fragment: " + e.getMessage();
			ASLog.e(msg);
		}
		return showStatus;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
		// Reached for both button-driven and cancel-driven closes, since cancelling also
		// dismisses.
		if(mDismissListener != null) {
			mDismissListener.onDismiss(this);
		}
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		// Cancelling a dialog also dismisses it, so onDismiss reports this close to the listener.
		super.onCancel(dialog);
	}

	public void setOnClickListener(@Nullable OnClickDialogListener listener) {
		mClickListener = listener;
	}

	public void setOnItemSelectedListener(@Nullable OnSingleItemSelectListener itemSelectedListener) {
		mItemSelectedListener = itemSelectedListener;
	}

	public void setOnDismissListener(@Nullable OnDialogDismissListener listener) {
		mDismissListener = listener;
	}

	// Before attachment this only stores the view; once the dialog exists, updateDialog also sets
	// it on the dialog.
	public void setView(@Nullable View view) {
		mCustomView = view;
		updateDialog();
	}

	private void initFields(@Nullable Bundle args) {
		// Null arguments leave every field as it was.
		if (args != null) {
			mTitle = args.getString(EXTRA_TITLE_ARG);
			mMessage = args.getString(EXTRA_MESSAGE_ARG);
			mPositiveBtn = args.getString(EXTRA_POSITIVE_BTN_ARG);
			mNegativeBtn = args.getString(EXTRA_NEGATIVE_BTN_ARG);
			mSingleChoiceItems = args.getStringArray(EXTRA_SINGLE_CHOICE_ITEMS);
			mSingleChoiceCheckedItem = args.getInt(EXTRA_SINGLE_CHOICE_CHECKED_ITEM);
			updateDialog();
		}
	}

	private void updateDialog()	{
		FragmentActivity activity = getActivity();
		if(activity == null) return;

		// Single-choice items are applied only through the builder, so items changed after the
		// first build do not affect the existing dialog.
		if (mDialog == null) {
			AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.MaterialAlertDialog);
			if (mSingleChoiceItems != null) {
				builder.setSingleChoiceItems(mSingleChoiceItems, mSingleChoiceCheckedItem,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialogInterface, int i) {
								onItemSelected(dialogInterface, i);
							}
				});
			}

			mDialog = builder.create();
		}

		// Null or empty texts are skipped, so a value set by an earlier call stays in place.
		if(!TextUtils.isEmpty(mTitle)) {
			mDialog.setTitle(mTitle);
		}

		if(!TextUtils.isEmpty(mMessage)) {
			mDialog.setMessage(mMessage);
		}

		// Registering this as the listener sends the click to onClick, after which AlertDialog
		// closes itself.
		if(!TextUtils.isEmpty(mPositiveBtn)) {
			// Add action to positive button
			mDialog.setButton(DialogInterface.BUTTON_POSITIVE, mPositiveBtn, this);

			/* Override button click behavior for preventing auto-dismiss the dialog while positive
			button click
			 ***/
			if (mClickListener != null) {
				// The Button exists only after the dialog is shown. Replacing its View listener
				// there bypasses AlertDialog's own handler, so a positive click calls the listener
				// directly and the dialog stays open.
				mDialog.setOnShowListener(new DialogInterface.OnShowListener() {
					@Override
					public void onShow(DialogInterface dialog) {
						Button positiveButton = mDialog.getButton(DialogInterface.BUTTON_POSITIVE);
						positiveButton.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								mClickListener.onDialogPositiveClick(MaterialDialogFragment.this);
							}
						});
					}
				});
			}
		}

		if(!TextUtils.isEmpty(mNegativeBtn)) {
			// Add action to negative button
			mDialog.setButton(DialogInterface.BUTTON_NEGATIVE, mNegativeBtn, this);
		}

		if(mCustomView != null) {
			mDialog.setView(mCustomView);
		}
	}

	private void onItemSelected(DialogInterface dialogInterface, int selectedItem) {
		// Without an item listener a pick only moves the radio selection and the dialog stays
		// open.
		if(mItemSelectedListener != null && mSingleChoiceItems != null) {
			// For items {"A","B"}, tapping index 1 closes the dialog first and then reports "B".
			dialogInterface.dismiss();
			String selectedValue = mSingleChoiceItems[selectedItem];
			mItemSelectedListener.onSingleItemSelected(selectedValue);
		}
	}

	@Override
	public void onClick(DialogInterface dialogInterface, int which) {
		// Negative clicks land here and AlertDialog then closes itself. Positive clicks land here
		// only when no click listener was set when the dialog was built.
		switch(which){
			case Dialog.BUTTON_POSITIVE:
				if(mClickListener != null) {
					mClickListener.onDialogPositiveClick(this);
				}
				break;
			case Dialog.BUTTON_NEGATIVE:
				if(mClickListener != null) {
					mClickListener.onDialogNegativeClick(this);
				}
				break;
			default:
				break;
		}
	}

	// True makes onStart apply adjust-pan, so it has to be called before the dialog starts.
	public void setSoftInputMode(boolean visibilityMode) {
		mEnableSoftInputMode = visibilityMode;
	}

	public interface OnClickDialogListener {
		void onDialogPositiveClick(DialogFragment dialog);
		void onDialogNegativeClick(DialogFragment dialog);
	}

	public interface OnDialogDismissListener {
		void onDismiss(DialogFragment dialog);
	}

	// Receives row clicks from the ListView-based createSingleChoiceDialog.
	public interface OnItemDialogClickListener {
		void onDialogItemClicked(DialogFragment dialog, int position);
	}

	public interface OnSingleItemSelectListener {
		void onSingleItemSelected(String value);
	}

	/**
	 * Create dialog.
	 *
	 * @param title - title of dialog, if null - do not show dialog title
	 * @param message - message, if null do not show message
	 * @param positiveBtn - positive button text, if null - do not show
	 * @param negativeBtn - negative button text, if null - do not show
	 * @param listener - callback for click events, could be null
	 */
	public static MaterialDialogFragment createDialog(String title, String message, String positiveBtn,
													  String negativeBtn, OnClickDialogListener listener) {
		return createDialog(title, message, positiveBtn, negativeBtn, null, listener);
	}

	// Dialog without a title and without a click listener.
	public static MaterialDialogFragment createDialog(String message, String positiveBtn, String negativeBtn) {
		return createDialog(null, message, positiveBtn, negativeBtn, null, null);
	}

	/**
	 * Create dialog
	 *
	 * @param customView - custom view if exists
	 */
	public static MaterialDialogFragment createDialog(String title, String message, String positiveBtn,
													  String negativeBtn, @Nullable View customView,
													  @Nullable OnClickDialogListener listener) {
		// Passes 0 as the height.
		return createDialog(title, message, positiveBtn, negativeBtn, customView, 0, listener);
	}

	/**
	 * Create dialog
	 *
	 * @param customView - custom view if exists
	 */
	public static MaterialDialogFragment createDialog(String title, String message, String positiveBtn,
													  String negativeBtn, @Nullable View customView, int dialogHeight,
													  @Nullable OnClickDialogListener listener) {
		// No single-choice items, and index 0 as the checked position.
		return createDialog(title, message, positiveBtn, negativeBtn, customView, dialogHeight, null, 0, listener, null);
	}

	/**
	 * Create dialog with an optional {@link MaterialDialogFragment.OnSingleItemSelectListener} and
	 * {@link MaterialDialogFragment.OnClickDialogListener}
	 *
	 * @param customView - custom view if exists
	 * @param singleChoiceItems - array of values for single item selection
	 */
	public static MaterialDialogFragment createDialog(String title, String message, String positiveBtn, String negativeBtn,
													  @Nullable View customView, int dialogHeight, @Nullable String[] singleChoiceItems, int singleChoiceCheckedItem,
													  @Nullable OnClickDialogListener listener, @Nullable OnSingleItemSelectListener itemSelectListener) {
		// Only the Bundle values survive recreation; the view and listeners set afterwards are
		// plain fields and are lost.
		MaterialDialogFragment dialogFragment = new MaterialDialogFragment();
		Bundle args = new Bundle();
		args.putString(EXTRA_TITLE_ARG, title);
		args.putString(EXTRA_MESSAGE_ARG, message);
		args.putString(EXTRA_POSITIVE_BTN_ARG, positiveBtn);
		args.putString(EXTRA_NEGATIVE_BTN_ARG, negativeBtn);
		args.putInt(EXTRA_DIALOG_HEIGHT, dialogHeight);
		args.putStringArray(EXTRA_SINGLE_CHOICE_ITEMS, singleChoiceItems);
		args.putInt(EXTRA_SINGLE_CHOICE_CHECKED_ITEM, singleChoiceCheckedItem);
		dialogFragment.setArguments(args);
		dialogFragment.setView(customView);
		dialogFragment.setOnClickListener(listener);
		dialogFragment.setOnItemSelectedListener(itemSelectListener);
		return dialogFragment;
	}

	public static MaterialDialogFragment createProgressDialog(Context context, String title, String message) {
		return createProgressDialog(context, title, message, 0);
	}

	/**
	 * Create progress dialog
	 */
	public static MaterialDialogFragment createProgressDialog(Context context, String title, String message, int progressColor) {
		// The throwaway LinearLayout parent lets the layout params from XML resolve while
		// attachToRoot false keeps the view detached.
		View view = LayoutInflater.from(context).inflate(R.layout.dialog_progress, new LinearLayout(context), false);
		TextView titleView = (TextView) view.findViewById(R.id.title);
		MaterialProgressBar materialProgressBar = (MaterialProgressBar) view.findViewById(R.id.progress_bar);
		// 0 keeps the bar's default color.
		if(progressColor != 0) {
			materialProgressBar.setBarColor(progressColor);
		}
		if(!TextUtils.isEmpty(title)) {
			titleView.setText(title);
		} else {
			titleView.setVisibility(View.GONE);
		}
		TextView messageView = (TextView) view.findViewById(R.id.message);
		if(!TextUtils.isEmpty(message)) {
			messageView.setText(message);
		} else {
			messageView.setVisibility(View.GONE);
		}
		// Title and message live in the custom view, and the dialog has no buttons; non-cancelable
		// means back or an outside touch cannot close it, so the caller must dismiss it.
		MaterialDialogFragment dialog = MaterialDialogFragment
				.createDialog(null, null, null, null, view, null);
		dialog.setCancelable(false);
		return dialog;
	}

	public static MaterialDialogFragment createErrorDialog(Context context, String title, String errorMassage,
														   String errorCause, String positiveBtnTxt) {
		return createErrorDialog(context, title, errorMassage, errorCause, positiveBtnTxt, null, null);
	}

	/**
	 * Create error dialog
	 */
	public static MaterialDialogFragment createErrorDialog(Context context, String title, String errorMassage,
									String errorCause, String positiveBtnTxt, String negativeBtnTxt,
														   @Nullable final OnClickDialogListener listener) {
		View customView = null;
		// The expandable cause section is built only for a non-empty cause; otherwise the dialog
		// gets no custom view.
		if(!TextUtils.isEmpty(errorCause)) {
			customView = LayoutInflater.from(context)
					.inflate(R.layout.layout_cause, new LinearLayout(context), false);
			final TextView causeTitle = (TextView) customView.findViewById(R.id.cause_title);
			final TextView causeDescription = (TextView) customView.findViewById(R.id.cause_description);
			final Drawable collapsDrawable = ContextCompat.getDrawable(context, R.drawable.ic_expand_less_black_18dp);
			final Drawable expandDrawable = ContextCompat.getDrawable(context, R.drawable.ic_expand_more_black_18dp);
			causeDescription.setText(errorCause);
			// Toggles the visibility of the cause description
			View.OnClickListener toggleListener = new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// When the description is GONE, a tap makes it VISIBLE and gives the title the
					// "less" icon; the next tap reverses both.
					boolean isExpand = causeDescription.getVisibility() == View.GONE;
					causeTitle.setCompoundDrawablesWithIntrinsicBounds(null, null,
							isExpand ? collapsDrawable : expandDrawable, null);
					causeDescription.setVisibility(isExpand ? View.VISIBLE : View.GONE);
				}
			};
			causeTitle.setOnClickListener(toggleListener);
			causeDescription.setOnClickListener(toggleListener);
		}
		// Uses the overload without a height, which passes 0.
		return createDialog(title, errorMassage, positiveBtnTxt, negativeBtnTxt, customView, listener);
	}

	public static MaterialDialogFragment createSingleChoiceDialog(Context context, String title, final String[] items, final OnItemDialogClickListener listener) {
		// The ListView becomes the custom view. With no buttons and no cancel, row clicks do not
		// dismiss the dialog, so the listener or the caller has to dismiss it.
		final ListView listView = new ListView(context);
		final MaterialDialogFragment dialog = createDialog(title, null, null, null, listView, null);

		ArrayAdapter<String> languageAdapter = new ArrayAdapter<String>(
				context, android.R.layout.select_dialog_item, items){
			@Override
			public View getView(int position, View convertView, ViewGroup parent){
				TextView itemView = (TextView) super.getView(position, convertView, parent);
				// Each row's text color is replaced with the primary text color resolved against
				// the context's theme.
				itemView.setTextColor(context.getResources().getColor(R.color.text_primary,
						context.getTheme()));
				return itemView;
			}
		};

		listView.setAdapter(languageAdapter);
		if(listener != null) {
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> adapterView, View view, int index, long l) {
					listener.onDialogItemClicked(dialog, index);
				}
			});
		}
		dialog.setCancelable(false);
		return dialog;
	}

	/**
	 * @param positiveBtnTxt - positive button text, if null - do not show
	 */
	public static MaterialDialogFragment createSingleChoiceDialog(String title, String positiveBtnTxt,
													 String[] singleChoiceItems,
													 @Nullable OnClickDialogListener listener) {
		// Index 0 is preselected. Picks do not dismiss because no item listener is passed, and the
		// positive button reports to the click listener.
		return createDialog(title, null, positiveBtnTxt, null, null, 0, singleChoiceItems,
				DEFAULT_SINGLE_CHOICE_ITEM, listener, null);
	}

	public static MaterialDialogFragment createSingleChoiceDialog(String title, String[] singleChoiceItems,
														  @Nullable OnSingleItemSelectListener listener) {
		// No buttons; picking an item dismisses the dialog and reports the chosen string.
		return createDialog(title, null, null, null, null, 0, singleChoiceItems,
				DEFAULT_SINGLE_CHOICE_ITEM, null, listener);
	}

	/**
	 * @param title - title of dialog, if null - do not show dialog title
	 */
	public static MaterialDialogFragment createSingleChoiceDialog(String title, String[] singleChoiceItems,
														  int singleChoiceCheckedItem, String negativeButtonTxt,
														  @Nullable OnSingleItemSelectListener listener) {
		return createDialog(title, null, null, negativeButtonTxt, null, 0, singleChoiceItems,
				singleChoiceCheckedItem, null, listener);
	}

	/**
	 * Checks for {@link FragmentManager} to ensure it's not null.
	 */
	@Override
	public void dismiss() {
		// A null manager means the fragment is not added, and dismiss then does nothing.
		FragmentManager fragmentManager = getFragmentManager();
		if (fragmentManager != null) {
			super.dismiss();
		}
	}

}
