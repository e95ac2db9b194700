/*
 * Lists suggested contacts so the user can pick recipients for a new message thread. Picks,
 * confirmation and the group-conversation button are reported to the host activity through
 * OnNewConversationListener. Suggestions come from NewConversationViewModel, which is asked for a
 * fresh list in three cases: on start when READ_CONTACTS is granted, after a permission grant, and
 * on each ContactUpdEvent from the shared event bus. The observed result feeds
 * ContactPickerAdapter as four lists: favorites, extensions, shared and personal. Two boolean
 * arguments decide whether the group button and the confirm menu item are shown.
 */
package com.dortevik.mobile.ui.messaging;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;

import com.dortevik.android.asl.contacts.LegacyContactModelUtilsKt;
import com.dortevik.android.asl.events.ContactUpdEvent;
import com.dortevik.android.asl.managers.ServiceManager;
import com.dortevik.android.asl.models.ContactModel;
import com.dortevik.android.asl.models.NumberModel;
import com.dortevik.android.asl.utils.PermissionsChecker;
import com.dortevik.mobile.R;
import com.dortevik.mobile.ui.BaseActivity;
import com.dortevik.mobile.ui.MaterialDialogFragment;
import com.dortevik.mobile.ui.MenuOptionView;
import com.dortevik.mobile.ui.player.PlayerController;
import com.dortevik.mobile.utilities.SystemUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Fragment for pick contacts for creating new message thread
 *
 * @see com.dortevik.mobile.ui.messaging.NewConversationFragment.OnNewConversationListener
 */
public class NewConversationFragment extends AbsConversationFragment {
	/**
	 * If true mGroupMode will be on at initialization
	 */
	public static final String EXTRA_GROUP_MODE = "extra_group_mode";
	/**
	 * If true mConfirmEnabled will be on at initialization
	 */
	public static final String EXTRA_CONFIRM_ENABLE = "extra_confirm_enable";

	/**
	 * action listener for any actions from new conversation
	 */
	interface OnNewConversationListener extends ContactSelectListener {
		void onContactsConfirmed();

		void onStartGroupConversationPressed();
	}

	/**
	 * Set only between onAttach and onDetach, so every use is guarded by a null check.
	 */
	private OnNewConversationListener mNewConversationListener;
	private ListView mContactsList;
	private ContactPickerAdapter mAdapter;

	/**
	 * Mode when ui prepared for start group conversation;
	 * <p>
	 * Group conversation button will be hidden
	 */
	private boolean mGroupMode;
	/**
	 * Read from EXTRA_CONFIRM_ENABLE and used only to show or hide the confirm action in the
	 * options menu.
	 */
	private boolean mConfirmEnabled;

	/**
	 * Hidden while mGroupMode is true; see setupViewsForArguments.
	 */
	private MenuOptionView mStartGroupConversation;

	/**
	 * Scoped to this fragment through ViewModelProvider(this), so it outlives view recreation but
	 * not the fragment.
	 */
	private NewConversationViewModel viewModel;

	/**
	 * Turns a tapped row into a contact pick, choosing which number to message when the contact
	 * has several.
	 */
	private final AdapterView.OnItemClickListener mItemSelectedListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int rawPosition, long id) {
			final int position = rawPosition;
			final ContactModel selectedContact = mAdapter.getItem(position);
			if (selectedContact != null && mNewConversationListener != null) {
				final List<NumberModel> numbers = LegacyContactModelUtilsKt.getNumbersForMessaging(selectedContact);
				// With two or more messaging numbers the user picks one from a dialog, e.g. two
				// numbers give a two-item list, and the chosen string is passed on as the
				// destination.
				if (numbers.size() > 1) {
					String[] items = new String[numbers.size()];
					for (int i = 0; i < numbers.size(); i++)
						items[i] = numbers.get(i).getNumber();

					MessagingHelper.showSelectDestinationDialog((AppCompatActivity) getActivity(), items,
							new MaterialDialogFragment.OnSingleItemSelectListener() {
						@Override
						public void onSingleItemSelected(String number) {
							mNewConversationListener.onContactSelected(number, selectedContact);
						}
					});
				} else {
					// With one number or none, no destination is chosen here and null is passed,
					// leaving the choice to the listener.
					mNewConversationListener.onContactSelected(null, selectedContact);
				}
			}
		}
	};

	@Override
	public void onAttach(Context activity) {
		super.onAttach(activity);
		// The host must implement OnNewConversationListener, otherwise this cast throws
		// ClassCastException.
		mNewConversationListener = (OnNewConversationListener) activity;
	}

	@Override
	public void onDetach() {
		mNewConversationListener = null;
		super.onDetach();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
		final EventBus eventBus = ServiceManager.getInstance().getEventBus();
		// The isRegistered guard keeps a second registration from reaching the event bus.
		if (!eventBus.isRegistered(this)) eventBus.register(this);
		this.viewModel = new ViewModelProvider(this).get(NewConversationViewModel.class);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.menu_new_conversation, menu);

		// The confirm action exists in the inflated menu but is shown only when confirmation was
		// enabled by arguments.
		menu.findItem(R.id.action_confirm).setVisible(mConfirmEnabled);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		final int itemId = item.getItemId();

		// Only action_confirm is handled here, and only while a listener is attached; everything
		// else goes to the default handling.
		if (mNewConversationListener == null
				|| itemId != R.id.action_confirm) {
			return super.onOptionsItemSelected(item);
		}

		mNewConversationListener.onContactsConfirmed();
		return true;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View layout = inflater.inflate(R.layout.fragment_new_conversation, container, false);
		mContactsList = (ListView) layout.findViewById(R.id.contacts_list);
		// The contacts_empty view is shown by the ListView itself whenever the adapter has no
		// rows.
		mContactsList.setEmptyView(layout.findViewById(R.id.contacts_empty));

		mStartGroupConversation = (MenuOptionView) layout.findViewById(R.id.start_group_conversation);
		mStartGroupConversation.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				if (null != mNewConversationListener) {
					mNewConversationListener.onStartGroupConversationPressed();
				}
			}
		});

		// Applies mGroupMode as last read by initFragmentArguments to the group button.
		setupViewsForArguments();

		// LiveData only delivers while the view lifecycle is started, which comes after
		// onActivityCreated has created mAdapter. Each result replaces all four adapter sections
		// with copies of the converted lists.
		viewModel.getSuggestionContactsLivaData().observe(
				getViewLifecycleOwner(),
				result -> mAdapter.updateItems(
						new ArrayList<>(LegacyContactModelUtilsKt.toContactModels(result.getFavorites())),
						new ArrayList<>(LegacyContactModelUtilsKt.toContactModels(result.getExtensions())),
						new ArrayList<>(LegacyContactModelUtilsKt.toContactModels(result.getShared())),
						new ArrayList<>(LegacyContactModelUtilsKt.toContactModels(result.getPersonal()))
				)
		);
		return layout;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		final FragmentActivity context = getActivity();
		// Builds the adapter and list listeners; it must run before any suggestion result is
		// delivered to the observer.
		setupContactsListView(context);

		// Asks for READ_CONTACTS with a rationale; if the user grants it later, the callback loads
		// suggestions.
		checkContactsPermission(true);

		if (context != null) {
			// Opens the soft keyboard when the screen appears.
			context.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		}
	}

	/**
	 * Re-reads the arguments and reapplies them when new arguments are dispatched to an already
	 * created fragment.
	 */
	@Override
	protected void dispatchArgumentsToViews() {
		// dispatch new arguments to views
		initFragmentArguments();

		setupViewsForArguments();
	}

	private void setupViewsForArguments() {
		// group buttons
		mStartGroupConversation.setVisibility(
				mGroupMode
						? View.GONE
						: View.VISIBLE
		);
	}

	@Override
	public void onStart() {
		super.onStart();

		// hide player container on this screen
		PlayerController.INSTANCE.setPlayerContainerVisibility(this,  /* isVisible= */false);

		// Reloads suggestions each time the fragment starts, but only without prompting, so a
		// denied permission produces no dialog here.
		if (checkContactsPermission(false) == PackageManager.PERMISSION_GRANTED) {
			getSuggestionsList();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		final EventBus eventBus = ServiceManager.getInstance().getEventBus();
		// Unregisters in onDestroy to pair with the registration in onCreate.
		if (eventBus.isRegistered(this)) eventBus.unregister(this);
	}

	/**
	 * Delivered on the main thread, so the view model can be called directly; any contact update
	 * triggers a full reload.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onContactUpdEvent(final ContactUpdEvent contactUpdEvent) {
		getSuggestionsList();
	}


	/**
	 * Starts with an empty adapter; rows arrive later through the view model observer.
	 */
	private void setupContactsListView(final Context context) {
		mAdapter = new ContactPickerAdapter(context, new ArrayList<>());
		mContactsList.setAdapter(mAdapter);
		mContactsList.setOnItemClickListener(mItemSelectedListener);
		mContactsList.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				final ListView listView = (ListView) view;
				// The keyboard is hidden only when there are rows to scroll or tap. Returning
				// false lets the ListView still handle the same touch.
				if (listView.getCount() > 0) {
					final View v = view;
					SystemUtils.hideKeyboard(v.getWindowToken(), v.getContext());
				}
				return false; // return false, because we must receive touch event even after hide keyboard
			}
		});
	}

	@Override
	protected void initFragmentArguments() {
		final Bundle arguments = getArguments();
		// Without arguments, both flags keep their current values; a missing key reads as false.
		if (arguments != null) {
			mGroupMode = arguments.getBoolean(EXTRA_GROUP_MODE, false);
			mConfirmEnabled = arguments.getBoolean(EXTRA_CONFIRM_ENABLE, false);
		}
	}

	private void getSuggestionsList() {
		viewModel.requestSuggestionList();
	}

	private int checkContactsPermission(boolean showRationale) {
		// The host activity must be a BaseActivity. The returned code is compared with
		// PackageManager.PERMISSION_GRANTED by callers. Request code 0 is passed, and the callback
		// reloads suggestions only on grant.
		return ((BaseActivity) getActivity()).getPermissionsChecker().checkSelfPermission(
				new String[] {Manifest.permission.READ_CONTACTS},
				showRationale,
				0,
				new PermissionsChecker.OnPermissionChanged() {
					@Override
					public void onRequestPermissionsResult(int requestCode, String[] permissions, boolean isGranted) {
						if (isGranted) {
							getSuggestionsList();
						}
					}
				}
		);
	}
}
