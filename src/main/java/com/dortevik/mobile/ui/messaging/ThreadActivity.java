/*
 * Hosts the message-thread screen: a toolbar, a chip-based search container, and a fragment area
 * filled through ThreadFragmentFactory. ConversationController owns the selected contacts and the
 * ConversationNavigator whose states decide what the screen shows. Contact picks, chip removals
 * and button presses are forwarded to the controller or the navigator. The controller reports
 * contact changes back through onContactsChanged, which redraws the chips and picks the next
 * navigator state. The starting state comes from the launch intent, saved state is handed to the
 * controller, and a deleted-thread fragment result closes the activity with the contacts returned
 * to the caller.
 */
package com.dortevik.mobile.ui.messaging;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Pair;
import android.view.MenuItem;
import android.view.ViewGroup;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.LifecycleKt;

import com.dortevik.android.asl.models.ContactModel;
import com.dortevik.mobile.R;
import com.dortevik.mobile.ui.BaseActivity;
import com.dortevik.mobile.ui.fragments.AbstractFragmentFactory;
import com.dortevik.mobile.ui.messaging.conversation.ConversationController;
import com.dortevik.mobile.ui.messaging.conversation.ConversationNavigator;
import com.dortevik.mobile.ui.messaging.conversation.state.AddPeopleState;
import com.dortevik.mobile.ui.messaging.conversation.state.ConversationPreviewState;
import com.dortevik.mobile.ui.messaging.conversation.state.ConversationState;
import com.dortevik.mobile.ui.messaging.conversation.state.ConversationViewState;
import com.dortevik.mobile.ui.messaging.conversation.state.NewConversationState;
import com.dortevik.mobile.ui.messaging.conversation.state.NewGroupConversationState;
import com.dortevik.mobile.ui.messaging.search.ISearchViewContainer;
import com.dortevik.mobile.ui.messaging.search.SearchViewContainer;
import com.dortevik.mobile.ui.messaging.search.chip.Chip;
import com.dortevik.mobile.ui.messaging.search.chip.ChipPopup;
import com.dortevik.mobile.ui.messaging.v2.messagelist.view.ThreadMessagesFragment;
import com.dortevik.mobile.ui.player.PlayerController;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.parceler.Parcels;

/**
 * Showing message thread in view.
 */
public class ThreadActivity extends BaseActivity
		implements NewConversationFragment.OnNewConversationListener,
		ThreadMessagesFragment.OnThreadActionListener,
		SearchViewContainerListener,
		ConversationNavigator.ViewConfigurator,
		ConversationController.ContactsChangeListener,
		ThreadMessagesFragment.DraftMessageKeeper
{

	public static final String EXTRA_NUMBERS_WITH_CONTACTS = "contacts_with_numbers";
	public static final String RESULT_THREAD_WAS_DELETED = "thread_was_deleted";
	public static final String EXTRA_ADD_PEOPLE_MODE = "add_people_mode";

	public static final String EXTRA_NOTIFICATION_TYPE = "notification_type";
	public static final String EXTRA_NOTIFICATION_BOX_ID = "notification_box_id";

	/**
	 * Copies only the EXTRA_NUMBERS_WITH_CONTACTS parcelable into a fresh bundle; a null input
	 * yields an empty bundle.
	 */
	public static Bundle createMessageBundle(final Bundle b) {
		Bundle bundle = new Bundle();
		if(b != null) {
			Parcelable parcelable = b.getParcelable(EXTRA_NUMBERS_WITH_CONTACTS);
			bundle.putParcelable(EXTRA_NUMBERS_WITH_CONTACTS, parcelable);
		}
		return bundle;
	}

	private ISearchViewContainer mSearchViewContainer;
	private ConversationController mConversationController;
	private ConversationNavigator mConversationNavigator;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_thread);

		final Toolbar toolbar = findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		final ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(true);
		}
		final ViewGroup searchViewContainer = findViewById(R.id.search_view_container);

		mSearchViewContainer = new SearchViewContainer(this, searchViewContainer, this);
		// The controller creates the navigator, so the navigator is taken from it rather than
		// built here.
		mConversationController = new ConversationController(this, this, mSearchViewContainer, this);
		mConversationNavigator = mConversationController.getNavigator();

		// Only a fresh launch reads the intent; on recreation the state comes from
		// onRestoreInstanceState instead of being reset.
		if (null == savedInstanceState) {
			// if this activity was just created
			changeNavigatorStateBasedOnIntent(getIntent());
		}
		// subscribe to mini player events
		PlayerController.INSTANCE.subscribeToMiniPlayer(
				LifecycleKt.getCoroutineScope(getLifecycle()),
				findViewById(R.id.slidingPanel)
		);

		// Bound to this activity's lifecycle. The contacts map is unwrapped and re-wrapped with
		// Parcels into the result intent before finishing with RESULT_OK.
		getSupportFragmentManager().setFragmentResultListener(RESULT_THREAD_WAS_DELETED, this, (key, bundle) -> {
			// the thread was deleted: pass the contacts back to the caller activity and close
			final Map<String, ContactModel> contacts = (Map<String, ContactModel>)Parcels.unwrap(bundle.getParcelable(EXTRA_NUMBERS_WITH_CONTACTS));
			final Intent intent = new Intent();
			intent.putExtra(EXTRA_NUMBERS_WITH_CONTACTS, Parcels.wrap(contacts));
			setResult(Activity.RESULT_OK, intent);
			finish();
		});
	}

	/**
	 * analyze intent and change navigator state in dependence of it
	 * @param intent
	 */
	private void changeNavigatorStateBasedOnIntent(final Intent intent) {
		// A null or empty map means there are no recipients yet and a new conversation is started.
		final Map<String, ContactModel> contactMap = (Map<String, ContactModel>)Parcels.unwrap(intent.getParcelableExtra(EXTRA_NUMBERS_WITH_CONTACTS));
		final boolean addPeopleMode = intent.getBooleanExtra(EXTRA_ADD_PEOPLE_MODE, false);

		String notificationType = intent.getStringExtra(EXTRA_NOTIFICATION_TYPE);
		if (null != contactMap && !contactMap.isEmpty()) {
			if (addPeopleMode) {
				// add more people to existing conversation
				mConversationNavigator.changeTo(AddPeopleState.class, AddPeopleState.getStateArgs(contactMap));
			} else {
				// Contacts are loaded into the controller first. The view state then gets the
				// notification type plus a flag that is true only when that type is non-empty.
				mConversationController.addContacts(contactMap);
				// view existing conversation
				mConversationNavigator.changeTo(
						ConversationViewState.class,
						ConversationViewState.getStateArgs(
								notificationType,
								!TextUtils.isEmpty(notificationType)
						)
				);
			}
		} else {
			// create new conversation
			mConversationNavigator.changeTo(NewConversationState.class, null);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		mSearchViewContainer.onResume();
	}

	@Override
	public void setupTitle(String title, String subtitle) {
		final ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setTitle(title);
			actionBar.setSubtitle(subtitle);
		}
	}

	@Override
	public void setupContent(final String screenKey, final Bundle arguments) {
		// A screen already in the back stack is reused by swapping its arguments; the menu is then
		// rebuilt so items that depend on arguments, such as the confirm action, update.
		final Fragment fragment = getFragmentFactory().findFragmentInBackStack(getSupportFragmentManager(), screenKey);
		if (fragment == null) {
			// Fragment was not found in the back stack -- so add new one.
			showFragment(screenKey, arguments, R.id.thread_fragment_container, false);
		} else {
			// Update found fragment by a new argument bundle.
			fragment.setArguments(arguments);
			invalidateOptionsMenu();
		}
	}


	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// The controller writes its state before super saves the fragments, and restores it after
		// super restores them.
		mConversationController.onSaveInstanceState(outState);
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		mConversationController.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem menuItem) {
		if (menuItem.getItemId() == android.R.id.home) {
			// Home uses the same navigator-driven back handling as the back button; the result of
			// super is still returned.
			onBackPressed();
		}
		return super.onOptionsItemSelected(menuItem);
	}

	@Override
	protected AbstractFragmentFactory getFragmentFactory() {
		// Returns a new factory on each call; the factory keeps no state.
		return new ThreadFragmentFactory();
	}

	@Override
	public boolean onContactSelected(String destination, ContactModel contact) {
		return mConversationController.addContact(destination, contact);
	}

	@Override
	public void onContactsChanged(List<Pair<String /* displayed value*/, String /* number */>> contacts, boolean isFirstAdded) {
		// Clears the chips, keeping the typed text when this is the first contact added, then
		// rebuilds all chips from the full list.
		mSearchViewContainer.clear( /* keepEditText */ isFirstAdded);
		displayNumbersAsChips(contacts);
		updateNavigatorState(contacts);
	}

	private void displayNumbersAsChips(final List<Pair<String, String>> chips) {
		for (Pair<String, String> chip : chips) {
			mSearchViewContainer.addChip(new Chip(chip.first, chip.second));
		}
	}

	/**
	 * Picks the next state after a contact change. Example: in preview with the last chip removed,
	 * the list is empty and the navigator moves exclusively to a new conversation. In group or
	 * add-people states any change re-enters the same state with no arguments. Otherwise a
	 * non-empty list moves to preview, passing true when coming from another state and false when
	 * already in preview. An empty list outside preview changes nothing.
	 */
	private void updateNavigatorState(final List<Pair<String, String>> chips) {
		final ConversationState currentState = mConversationNavigator.getCurrentState();
		if (currentState == null) {
			return;
		}
		final boolean isEmpty = chips.isEmpty();
		if (isNoSelectedContactsInConversationPreview(currentState, isEmpty)) {
			// workaround so we have to return back to new conversation state, when all contacts were removed from chip container
			mConversationNavigator.changeToExclusive(NewConversationState.class, null);
		} else if (isMulticontactState(currentState)) {
			// handle contact change for multi-contact state
			// for now, dispatch to same view state
			mConversationNavigator.changeTo(currentState.getClass(), null);
		} else if (!isEmpty){
			// handle contact change for 1-contact
			boolean isPreviewAndShouldRefresh = currentState.getClass() == ConversationPreviewState.class;
			// change to preview state for display target contact
			mConversationNavigator.changeTo(ConversationPreviewState.class, ConversationPreviewState.getStateArgs(!isPreviewAndShouldRefresh));
		}
	}

	@Override
	public void setDraftMessage(String draft) {
		final ConversationState currentState = mConversationNavigator.getCurrentState();
		// Drafts are stored only in the preview and view states; in any other state they are
		// dropped.
		if (currentState instanceof ConversationPreviewState || currentState instanceof ConversationViewState) {
			mConversationController.setDraftMessage(draft);
		}
	}

	@Override
	public String getDraftMessage() {
		return mConversationController.getDraftMessage();
	}

	private boolean isNoSelectedContactsInConversationPreview(ConversationState currentState, boolean isEmpty) {
		return isEmpty && currentState.getClass() == ConversationPreviewState.class;
	}

	private boolean isMulticontactState(ConversationState currentState) {
		return currentState.getClass() == NewGroupConversationState.class
				|| currentState.getClass() == AddPeopleState.class;
	}


	@Override
	public void onStartGroupConversationPressed() {
		mConversationNavigator.changeTo(NewGroupConversationState.class, null);
	}

	@Override
	public void onContactsConfirmed() {
		// change navigator to view state
		mConversationNavigator.changeToExclusive(ConversationViewState.class, ConversationViewState.getStateArgs(null, true));
	}

	@Override
	public void onMessageSent() {
		mConversationNavigator.changeToExclusive(ConversationViewState.class, null);
	}

	@Override
	public void onDidsChanged() {
		finish();
	}

	@Override
	public void onBackPressed() {
		// The navigator reports false when it has no earlier state to return to, and only then
		// does the activity close.
		if (!mConversationNavigator.back()) {
			finish();
		}
	}

	@Override
	public void onChipsRemoved(List<Chip> chips) {
		// The controller removes contacts by number, so only each chip's number is collected.
		final List<String> numbers = new ArrayList<>();
		for (Chip chip : chips) {
			numbers.add(chip.getNumber());
		}
		mConversationController.removeContacts(numbers);
	}

	@Override
	public void onAddPeopleButtonClick() {
		// handle add button click
		mConversationNavigator.changeTo(AddPeopleState.class, null);
	}

	@Override
	public void onShowPopup(Chip chip, ChipPopup chipPopup) {
		final Map<String, ContactModel> contactModelMap = mConversationController.getContacts();
		// The popup is shown only when the controller has a contact map; the contact set on it is
		// null if the chip's number has no entry.
		if (contactModelMap != null) {
			chipPopup.setContact(contactModelMap.get(chip.getNumber()));
			chipPopup.show();
		}
	}
}
