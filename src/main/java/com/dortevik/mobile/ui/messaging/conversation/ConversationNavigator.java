package com.dortevik.mobile.ui.messaging.conversation;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcel;

import com.dortevik.android.asl.models.ContactModel;
import com.dortevik.mobile.ui.messaging.TitleConfigurator;
import com.dortevik.mobile.ui.messaging.conversation.state.AddPeopleState;
import com.dortevik.mobile.ui.messaging.conversation.state.ConversationPreviewState;
import com.dortevik.mobile.ui.messaging.conversation.state.ConversationState;
import com.dortevik.mobile.ui.messaging.conversation.state.ConversationStateFactory;
import com.dortevik.mobile.ui.messaging.conversation.state.ConversationViewState;
import com.dortevik.mobile.ui.messaging.conversation.state.NewConversationState;
import com.dortevik.mobile.ui.messaging.conversation.state.NewGroupConversationState;
import com.dortevik.mobile.ui.messaging.search.ISearchViewContainer;

import java.util.Deque;
import java.util.LinkedList;
import java.util.Map;

import org.parceler.ParcelPropertyConverter;
import org.parceler.Parcels;
import org.parceler.converter.LinkedListParcelConverter;

/**
 * responsible for changing view state
 *
 * @see ConversationState
 * @see ConversationStateFactory
 */
public class ConversationNavigator {

    /**
     * Bundle key for the parceled state stack.
     */
    private static final String BUNDLE_PARAM_NAVIGATOR_STATES = "ConversationNavigatorState";

    /**
     * Stores all states in the form of stack
     */
    @ParcelPropertyConverter(StatesListConverter.class)
    private final Deque<ConversationState> mStates = new LinkedList<>();

    /**
     * Used only to resolve state titles.
     */
    private final Context mContext;

    /**
     * a reference to the searchView
     */
    private final ISearchViewContainer mSearchViewContainer;

    /**
     * Instance of Factory to construct ConversationState for specified class
     */
    private final ConversationStateFactory mFactory;

    private final ViewConfigurator mConfigurator;

    private final ContactsProvider mContactsProvider;

    private final ConversationController mController;

    /**
     * Initializes controller to manage state of the whole view and navigation between different states
     *
     * @param context a context instance
     * @param searchViewContainer a containing view with search field. Could be {@code null} if state has no search field
     * @param conversationStateFactory a factory class that is responsible to construct states
     * @param viewConfigurator listener object to notify view that changes in it are expected
     * @param contactsProvider an object to provides access to list of recipients
     * @param controller the controller passed to states when they are created, finished or cancelled
     *
     * @see ISearchViewContainer
     * @see ConversationStateFactory
     * @see ViewConfigurator
     * @see ContactsProvider
     */
    ConversationNavigator(Context context, ISearchViewContainer searchViewContainer, ConversationStateFactory conversationStateFactory,
                          ViewConfigurator viewConfigurator, ContactsProvider contactsProvider, ConversationController controller) {
        // Stores references only; no state exists until changeTo or a restore.
        mContext = context;
        mSearchViewContainer = searchViewContainer;
        mFactory = conversationStateFactory;
        mConfigurator = viewConfigurator;
        mContactsProvider = contactsProvider;
        mController = controller;
    }

    /**
     * Update current state by putting the new state into stack taking into account previous state in it.
     * View state is updated by listener {@link ViewConfigurator} object. First of all, it creates an instance of {@link ConversationState},
     * then sets it as a stored state and updates view content with the corresponding key using an instance of {@link ViewConfigurator}
     *
     * @param stateClass a class that is inherited from {@link ConversationState} to be created
     * @param stateArgs a bundle with configuration arguments for {@link ConversationState} class instance to update view's content if its needed
     *
     * @see ViewConfigurator
     */
    public void changeTo(Class<? extends ConversationState> stateClass, Bundle stateArgs) {
        // Pushes onto the stack. A state of the same class as the top replaces the top instead.
        changeToInternal(stateClass, stateArgs, false);
    }

    /**
     * Update current state by clearing it from states stack and putting a new state into it.
     * View state is updated by listener {@link ViewConfigurator} object. First of all, it creates an instance of {@link ConversationState},
     * then sets it as a stored state and updates view content with the corresponding key using an instance of {@link ViewConfigurator}
     *
     * @param stateClass a class that is inherited from {@link ConversationState} to be created
     * @param stateArgs a bundle with configuration arguments for {@link ConversationState} class instance to update view's content if its needed
     *
     * @see ViewConfigurator
     */
    public void changeToExclusive(Class<? extends ConversationState> stateClass, Bundle stateArgs) {
        // Empties the stack first, so back() cannot return to earlier states.
        changeToInternal(stateClass, stateArgs, true);
    }

    /**
     * Update current state by putting/clearing the new state into stack taking into account previous state in it.
     * View state is updated by listener {@link ViewConfigurator} object. First of all, it creates an instance of {@link ConversationState},
     * then sets it as a stored state and updates view content with the corresponding key using an instance of {@link ViewConfigurator}
     *
     * @param stateClass a class that is inherited from {@link ConversationState} to be created
     * @param stateArgs a bundle with configuration arguments for {@link ConversationState} class instance to update view's content if its needed
     * @param isExclusive a flag that indicates if {@link ConversationNavigator} should clear the stack of states. {@code true} clears the stack , {@code false} keeps states stack
     *
     * @see ViewConfigurator
     */
    private void changeToInternal(Class<? extends ConversationState> stateClass, Bundle stateArgs, boolean isExclusive) {
        // There are three cases. Exclusive: the stack is cleared, the previous state is finished
        // and a new state is created. Same class on top: the top is popped without finishing and
        // replaced, and onCreate is not called on the replacement. Otherwise: the new state is
        // pushed on top, the previous one is finished and the new one is created. Example: [A] →
        // changeTo(B) gives [B, A]; changeTo(B) again gives [B', A]; changeToExclusive(C) gives
        // [C].
        ConversationState previousState = getCurrentState();
        boolean isDuplicated = previousState != null && previousState.getClass() == stateClass;
        boolean stateNeedToFinish = previousState != null && (isExclusive || !isDuplicated);
        boolean createState;
        if (isExclusive) {
            mStates.clear();
            createState = true;
        } else {
            if (isDuplicated) {
                mStates.pop();
                createState = false;
            } else {
                createState = true;
            }
        }
        if (stateNeedToFinish) {
            // Finishing happens before creation, so the new state reads contacts after onFinish
            // has run.
            finishState(previousState);
        }
        // previousState is still passed after an exclusive clear, so AddPeopleState can take its
        // fixed contacts.
        ConversationState newState = createState(stateClass, stateArgs, previousState);
        mStates.addFirst(newState);
        // createState here is the boolean flag, not the method.
        applyState(newState, createState);
    }

    /**
     * Instantiate {@link ConversationState} with stored contacts.
     * Returns an instance of {@link ConversationState} according to specified class of new class.
     * For {@link AddPeopleState} the contacts are taken from {@code stateArgs}; if there are none there,
     * the fixed contacts of the previous state are used.
     *
     * @param stateClass a class that is inherited from {@link ConversationState} to be created
     * @param stateArgs a bundle with configuration arguments for {@link ConversationState} class instance to update view's content if its needed
     * @param previousState a previous state taken from the top of the states stack
     *
     * @return An instance of the {@code ConversationState} interface
     *
     * @throws IllegalArgumentException if there is no implementation for specified {@code stateClass}
     *
     * @see ContactsProvider
     * @see ConversationStateFactory
     */
    private ConversationState createState(Class<? extends ConversationState> stateClass, Bundle stateArgs, ConversationState previousState) {
        ConversationState newState;
        // States are handed the controller's live map.
        Map<String, ContactModel> contacts = mContactsProvider.getContacts();
        boolean initiallyHoldsContacts = !contacts.isEmpty();
        if (stateClass == NewGroupConversationState.class) {
            newState = mFactory.newGroupConversation(initiallyHoldsContacts);
        } else if (stateClass == NewConversationState.class) {
            newState = mFactory.newConversation();
        } else if (stateClass == AddPeopleState.class) {
            // Contacts from the arguments take priority; the previous state's fixed contacts are
            // only a fallback.
            Map<String, ContactModel> extraContacts = stateArgs != null ? Parcels.unwrap(stateArgs.getParcelable("contacts_with_numbers")) : null;
            if (extraContacts == null && previousState != null) {
                extraContacts = previousState.getFixedContacts();
            }
            newState = mFactory.addPeople(initiallyHoldsContacts, extraContacts);
        } else if (stateClass == ConversationViewState.class) {
            String notificationType = stateArgs != null ? stateArgs.getString("notification_type", null) : null;
            // Missing arguments mean no notification type and no focus request.
            boolean primaryFocus = stateArgs != null && stateArgs.getBoolean("extra_request_msg_focus", false);
            newState = mFactory.conversationView(contacts, notificationType, primaryFocus);
        } else if (stateClass == ConversationPreviewState.class) {
            boolean primaryFocus = stateArgs != null && stateArgs.getBoolean("extra_request_msg_focus", false);
            newState = mFactory.conversationPreview(contacts, primaryFocus);
        } else {
            // Each state class needs its own branch here.
            throw new IllegalArgumentException("Instantiation process is not defined for " + stateClass.getSimpleName());
        }
        return newState;
    }

    /**
     * proceeds finish operation on {@code previousState}
     *
     * @param previousState a previous state taken from the top of the states stack
     */
    private void finishState(ConversationState previousState) {
        previousState.onFinish(mController);
    }

    /**
     * proceeds cancel operation on {@code previousState}
     *
     * @param previousState a previous state taken from the top of the states stack
     */
    private void cancelState(ConversationState previousState) {
        previousState.onCancel(mController);
    }

    /**
     * provides access to {@code ConversationState} interface to read Fragment parameters and props
     *
     * @return An instance of the {@code ConversationState} interface
     */
    public ConversationState getCurrentState() {
        ConversationState state = mStates.peekFirst();
        return state;
    }

    /**
     * Cancels the current state and goes back to the previous one, applying it to the view
     *
     * @return {@code true} if there was a previous state to go back to
     */
    public boolean back() {
        // At least one state always stays on the stack. With zero or one state, nothing happens
        // and false is returned.
        if (mStates.size() <= 1) {
            return false;
        }
        ConversationState stateForCancel = mStates.pop();
        // The popped state is cancelled, not finished.
        cancelState(stateForCancel);
        ConversationState currentState = getCurrentState();
        if (currentState != null) {
            // The revealed state is applied as new, so its onCreate runs again.
            applyState(currentState, true);
        }
        return true;
    }

    private void applyState(ConversationState state, boolean isNew) {
        // The order is content, then the title with a null subtitle, then onCreate if new, then
        // the contacts view when a search container exists.
        mConfigurator.setupContent(state.getFragmentTag(), state.getFragmentArgs());
        mConfigurator.setupTitle(state.getTitle(mContext), null);
        if (isNew) {
            state.onCreate(mController);
        }
        if (mSearchViewContainer != null) {
            state.setupContactsView(mSearchViewContainer);
        }
    }

    public void onSaveInstanceState(Bundle outState) {
        outState.putParcelable(BUNDLE_PARAM_NAVIGATOR_STATES, Parcels.wrap(mStates));
    }

    public void onRestoreInstanceState(Bundle savedInstanceState) {
        Deque<ConversationState> states = Parcels.unwrap(savedInstanceState.getParcelable(BUNDLE_PARAM_NAVIGATOR_STATES));
        // The stack is replaced, not merged; a missing entry leaves it empty.
        mStates.clear();
        if (states != null) {
            mStates.addAll(states);
        }
        if (!mStates.isEmpty()) {
            ConversationState currentState = getCurrentState();
            // Re-applied with isNew false, so onCreate is not called again.
            applyState(currentState, false);
        }
    }

    /**
     * Configures the view content for a state
     */
    public interface ViewConfigurator extends TitleConfigurator {

        /**
         * Sets up content of the whole page
         *
         * @param tag a tag of {@link android.app.Fragment} content
         * @param args a bundle with configuration arguments for {@link android.app.Fragment} content instance to update view's content if its needed
         */
        void setupContent(String tag, Bundle args);

    }

    /**
     * Wraps each state through Parceler individually and reads it back with ConversationState's
     * class loader.
     */
    private static class StatesListConverter extends LinkedListParcelConverter<ConversationState> {

        @Override
        public void itemToParcel(ConversationState input, Parcel parcel) {
            parcel.writeParcelable(Parcels.wrap(input), 0);
        }

        @Override
        public ConversationState itemFromParcel(Parcel parcel) {
            return Parcels.unwrap(parcel.readParcelable(ConversationState.class.getClassLoader()));
        }

    }
}
