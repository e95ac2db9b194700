/*
 * Runs the dial keypad screen. Dialpad key presses go into a digits field, and a formatting text
 * watcher rewrites the entered number and passes it to the view model. The view model's contact
 * list is shown below the field, and a call is placed through CallHelper from either the call
 * button or a contact row. Event bus handlers track whether a call is active so the number can be
 * cleared when state is saved. onCreate must run first because it injects the factory and creates
 * the view model, and onViewCreated creates the dialing feedback that key handlers use.
 */
package com.dortevik.mobile.ui.keypad

import android.os.Bundle
import android.text.Editable
import android.text.Selection
import android.text.TextUtils
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.dortevik.android.asl.appstate.featuretoggles.Feature
import com.dortevik.android.asl.events.AllCallsDisconnected
import com.dortevik.android.asl.events.GsmCallEvent
import com.dortevik.android.asl.events.OomaCallStartedEvent
import com.dortevik.android.asl.keypad.ContactWithPresence
import com.dortevik.android.asl.managers.ServiceManager
import com.dortevik.android.asl.managers.interfaces.IConfigurationManager
import com.dortevik.android.asl.managers.interfaces.ILoggerManager
import com.dortevik.android.asl.managers.interfaces.IPreferenceManager
import com.dortevik.android.asl.utils.ContactUtils
import com.dortevik.jcc.types.CLTypes
import com.dortevik.mobile.R
import com.dortevik.mobile.di.keypad.DaggerKeypadComponent
import com.dortevik.mobile.ui.BaseActivity
import com.dortevik.mobile.ui.BaseFragment
import com.dortevik.mobile.ui.dialpad.DialpadKeyButton
import com.dortevik.mobile.ui.dialpad.DialpadView
import com.dortevik.mobile.ui.dialpad.DigitsEditText
import com.dortevik.mobile.ui.views.MenuPopupWindow
import com.dortevik.mobile.ui.views.PhoneCallButton
import com.dortevik.mobile.utilities.CallHelper
import com.dortevik.mobile.utilities.DialingFeedback
import com.dortevik.mobile.utilities.PhoneNumberFormattingTextWatcher
import com.dortevik.mobile.utilities.toPx
import com.dortevik.mobile.viewmodelutils.ViewModelFactory

import javax.inject.Inject

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Implements OnDialKeyListener so that taps on the dialpad view arrive in onTrigger.
 */
class KeypadFragment : BaseFragment(), DialpadView.OnDialKeyListener {

    private lateinit var mDialpad: DialpadView
    private lateinit var mDialedDigits: DigitsEditText
    /**
     * Set and cleared by the event bus handlers and read in onSaveInstanceState, so it holds only
     * while this fragment is registered.
     */
    private var mIsActiveCall = false
    private lateinit var mKeypadContainer: LinearLayout
    private lateinit var callButton: PhoneCallButton
    private lateinit var mAdapter: KeypadContactsAdapter
    private lateinit var mContactListView: RecyclerView
    private lateinit var mAddContactBtn: ImageButton
    private lateinit var callPark: ImageButton
    private lateinit var mCallParkCounter: TextView

    private lateinit var viewModel: KeypadViewModel

    private lateinit var mOnTextChangeListener: PhoneNumberFormattingTextWatcher
    /**
     * Last formatted number written into the field, which afterTextChanged compares against; null
     * while the field is empty.
     */
    private var mCurrentNumber: String? = null

    private lateinit var mDialFeedback: DialingFeedback

    @Inject
    lateinit var viewModelFactory: ViewModelFactory

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Injection has to come before the view model lookup below, because viewModelFactory is
        // lateinit and reading it first would throw.
        DaggerKeypadComponent
                .factory()
                .create(requireActivity().applicationContext)
                .inject(this)

        viewModel = ViewModelProviders.of(this, viewModelFactory).get(KeypadViewModel::class.java)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_keypad, container, false)
        mKeypadContainer = view.findViewById(R.id.keypad_container)
        mDialpad = view.findViewById(R.id.dialpad)
        mDialpad.setOnDialKeyListener(this)
        // Reads the view model, so it depends on onCreate having already created it.
        mDialpad.isHapticEnabled = viewModel.isHapticEnabledByUser
        mDialedDigits = view.findViewById(R.id.number_txt)
        mDialedDigits.setOnClickListener {
            mDialedDigits.isCursorVisible = true
        }
        // Returns false so the touch still reaches the edit text for cursor placement and the
        // click listener, while bringing the dialpad back.
        mDialedDigits.setOnTouchListener { _, _ ->
            animateDialpad(true)
            false
        }

        callButton = view.findViewById(R.id.call_action_btn)
        callButton.isHapticFeedbackEnabled = viewModel.isHapticEnabledByUser
        callButton.setImageButtonClickListener {
            onCallClick()
        }
        val configurationManager = ServiceManager.getInstance()
                .getManager("configuration") as IConfigurationManager
        val config = configurationManager.configuration
        val dialplan = config.dialplan

        val maxLength = resources.getInteger(R.integer.edit_text_number_max_length)
        mOnTextChangeListener = object : PhoneNumberFormattingTextWatcher(dialplan, maxLength, false) {
            override fun afterTextChanged(s: Editable) {
                super.afterTextChanged(s)

                val number = s.toString()
                val formattedNumber = PhoneNumberFormatter.format(number)
                if (formattedNumber.isNotEmpty()) {
                    // The raw text is compared with the last formatted value, so when the text
                    // already equals it nothing is rewritten and the view model is not notified
                    // again.
                    if (number != mCurrentNumber) {
                        mCurrentNumber = formattedNumber
                        // The watcher is detached around setNumber so that the setText inside it
                        // does not re-enter afterTextChanged and loop.
                        mDialedDigits.removeTextChangedListener(this)
                        setNumber(formattedNumber)
                        mDialedDigits.addTextChangedListener(this)
                        viewModel.numberChanged(formattedNumber)
                    }

                    mContactListView.visibility = View.VISIBLE
                    mAddContactBtn.visibility = View.VISIBLE
                } else {
                    // On empty text the cursor, contact list and add-contact button are hidden,
                    // the stored number is reset and the dialpad is shown again.
                    mDialedDigits.isCursorVisible = false
                    mAddContactBtn.visibility = View.INVISIBLE
                    mCurrentNumber = null
                    mContactListView.visibility = View.INVISIBLE
                    animateDialpad(true) // show dialpad when input text field is empty
                }

                mDialedDigits.invalidate() // force redraw
            }

        }

        mDialedDigits.addTextChangedListener(mOnTextChangeListener)

        val context = requireActivity()
        // A tap on a contact row calls that row's number and logs the attempt, the same as the
        // call button does.
        mAdapter = KeypadContactsAdapter(context, emptyList()) { number: String ->
            makeCall(number)
            trackCallFromKeypadEvent()
        }
        mContactListView = view.findViewById(R.id.contacts_list_view)
        mContactListView.adapter = mAdapter
        mContactListView.layoutManager = LinearLayoutManager(getContext())
        mContactListView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)

                // Dragging the list removes the dialpad to make room. It comes back when the
                // digits field is touched or emptied.
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    animateDialpad(false)
                }
            }
        })


        val zero = mDialpad.findViewById<View>(R.id.zero) as DialpadKeyButton

        // A long press on 0 inserts "+" only if the field has none yet. Otherwise it returns false
        // and leaves the long click unconsumed.
        zero.setOnLongClickListener(View.OnLongClickListener {
            if (mDialedDigits.text.toString().contains("+") == true) {
                return@OnLongClickListener false
            }
            // mDialFeedback is created in onViewCreated, which runs before any long press can
            // occur.
            mDialFeedback.giveFeedback(0)
            keyPressed(KeyEvent.KEYCODE_PLUS)
            true
        })

        val clearBtn = view.findViewById<ImageButton>(R.id.clear_btn)
        clearBtn.setOnClickListener {
            // With the cursor hidden, the selection is first moved before any trailing space, so
            // DEL removes the last digit and not a separator.
            if (!mDialedDigits.isCursorVisible) {
                moveCursorToLastNonSeparator()
            }
            keyPressed(KeyEvent.KEYCODE_DEL)
        }

        // A long press clears the whole field, which sends the watcher down its empty-text branch.
        clearBtn.setOnLongClickListener {
            mDialedDigits.setText("")
            true
        }

        mAddContactBtn = view.findViewById(R.id.add_contact)
        // Popup offsets go through toPx: 16 to the right and 40 upward, anchored at the start of
        // the add-contact button.
        val offsetX = 16F.toPx()
        val offsetY = -40F.toPx()
        val offsetsConstrains = MenuPopupWindow.OffsetsConstraints(false, false, offsetX,
                true, false, offsetY, Gravity.START)
        val menuPopupWindow = MenuPopupWindow.Builder(mAddContactBtn, offsetsConstrains)
                .addItem(R.string.CreateNewContact, R.drawable.ic_add_new_contact) { onAddToContactsClicked() }
                .addItem(R.string.AddToExistingContact, R.drawable.ic_menu_add_personal_contact) { onAddToExistingContactsClicked() }
                .build()

        mAddContactBtn.setOnClickListener {
            menuPopupWindow.show()
        }

        callPark = view.findViewById(R.id.call_park)
        callPark.setOnClickListener { findNavController().navigate(KeypadFragmentDirections.actionToCallParkFragment()) }
        mCallParkCounter = view.findViewById(R.id.park_counter)

        // Registered here and unregistered in onDestroyView, so the handlers, which touch
        // mDialedDigits, run only while the view exists.
        registerSubscriber(this)

        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Observing with viewLifecycleOwner removes the observer when the view is destroyed, so
        // recreating the view does not stack observers.
        viewModel.contactsLivaData.observe(viewLifecycleOwner, Observer<List<ContactWithPresence>> { keypadContacts -> mAdapter.setData(keypadContacts) })

        // The park counter badge is shown only for counts above zero. Without the feature the park
        // button is hidden.
        if (Feature.CALL_PARKING.isEnabled) {
            viewModel.callParkCounter.observe(viewLifecycleOwner, Observer { number: Int ->
                if (number > 0) {
                    mCallParkCounter.visibility = View.VISIBLE
                    mCallParkCounter.text = number.toString()
                } else mCallParkCounter.visibility = View.GONE
            })
        } else {
            callPark.visibility = View.GONE
        }

        // Created and resumed with the view and paused in onDestroyView.
        mDialFeedback = DialingFeedback(activity, false)
        mDialFeedback.resume()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // If a call started while this screen was registered, the dialed number is wiped before
        // state is saved and the flag is reset.
        if (mIsActiveCall) {
            mDialedDigits.setText("")
            mIsActiveCall = false
        }
        super.onSaveInstanceState(outState)
    }


    override fun onStart() {
        super.onStart()

        val loggerManager = ServiceManager.getInstance()
                .getManager("logger") as ILoggerManager
        loggerManager.logCSLEventUIView(CLTypes.OomaScreen.OOMA_SCREEN_DIALPAD)
    }

    override fun onResume() {
        super.onResume()

        // A pending number from a dial action is applied first, so the lines below see it.
        processNumberFromDialAction()

        // keep only dialable characters
        val number = mDialedDigits.text.toString()
                .replace("[^+#*0-9]".toRegex(), "")
        if (!TextUtils.isEmpty(number)) {
            mCurrentNumber = number
            viewModel.numberChanged(number)
        }

        viewModel.update()
        // The park button is shown again here because onPause hides it and resets the counter.
        if (Feature.CALL_PARKING.isEnabled) {
            callPark.visibility = View.VISIBLE
        }
    }

    override fun onPause() {
        super.onPause()
        viewModel.resetCounter()
        mCallParkCounter.visibility = View.GONE
        callPark.visibility = View.GONE
    }

    /**
     * The selection is set to the text length so the cursor ends after the last character.
     */
    private fun setNumber(number: String) {
        mDialedDigits.setText(number)
        mDialedDigits.text?.let {
            Selection.setSelection(it, it.length)
        }
    }

    private fun processNumberFromDialAction() {
        val context = requireActivity()
        val preferenceManager = ServiceManager.getInstance()
                .getManager("preference") as IPreferenceManager
        // The stored number is applied once and its key removed, so the next resume does not apply
        // it again. It is skipped while the activity is finishing.
        val dialAction = preferenceManager.getString("dial_action", "")
        if (!TextUtils.isEmpty(dialAction) && !context.isFinishing) {
            setNumber(dialAction)
            preferenceManager.removeKey("dial_action")
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onOomaCallStartedEvent(event: OomaCallStartedEvent?) {
        mIsActiveCall = true
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onOomaCallEndEvent(event: AllCallsDisconnected?) {
        mIsActiveCall = false
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onGsmCallEvent(event: GsmCallEvent) {
        // Only when a GSM call is accepted, and only for an emergency number, is the field
        // cleared.
        if (event.gsmCallState == GsmCallEvent.GsmCallState.ACCEPTED) {
            val number = mDialedDigits.text.toString()
            if (ContactUtils.isEmergencyNumber(number))
                mDialedDigits.setText("")
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        unregisterSubscriber(this)
        mDialedDigits.removeTextChangedListener(mOnTextChangeListener)

        mDialFeedback.pause()
    }

    private fun onCallClick() {
        // With an empty field the first press fills in the last called number from preferences and
        // does not dial. A second press calls it.
        if (TextUtils.isEmpty(mDialedDigits.text.toString())) {
            val preferenceManager = ServiceManager.getInstance()
                    .getManager("preference") as IPreferenceManager
            val lastCalledNumber = preferenceManager.getString("last_called_number", "")
            if (!TextUtils.isEmpty(lastCalledNumber)) {
                mDialedDigits.setText(lastCalledNumber)
                moveCursorToLastNonSeparator()
            }
        } else {
            makeCall(mDialedDigits.text.toString())
            trackCallFromKeypadEvent()
        }
    }

    private fun trackCallFromKeypadEvent() {
        val loggerManager = ServiceManager.getInstance()
                .getManager("logger") as ILoggerManager
        loggerManager.logCSLEventUIEvent(CLTypes.GaCategory.GA_CAT_OUT_CALL_ATTEMPT,
                CLTypes.GaAction.GA_OUT_CALL_ATTEMPT_FROM_KEYPAD_SCREEN)
    }

    /**
     * The key is inserted first, then the tone or haptic feedback for it is given.
     */
    override fun onTrigger(keyCode: Int, dialTone: Int) {
        keyPressed(keyCode)
        mDialFeedback.giveFeedback(dialTone)
    }

    private fun keyPressed(keyCode: Int) {
        // A synthesized ACTION_DOWN lets the edit text handle insertion or deletion at the cursor,
        // which then fires the formatting watcher.
        val event = KeyEvent(KeyEvent.ACTION_DOWN, keyCode)
        mDialedDigits.onKeyDown(keyCode, event)
    }

    private fun onAddToContactsClicked() {
        val activity = requireActivity() as BaseActivity
        ContactUtils.addToContacts(activity.permissionsChecker,
                activity, mDialedDigits.text.toString(), getString(R.string.ErrorNoContactsApp))
    }

    private fun onAddToExistingContactsClicked() {
        val permissionsChecker = (requireActivity() as BaseActivity).permissionsChecker
        ContactUtils.addToContactToExisting(permissionsChecker,
                requireContext(), mDialedDigits.text.toString(),
                getString(R.string.ErrorNoContactsApp))
    }

    private fun animateDialpad(isNeedToShow: Boolean) {
        if (isNeedToShow == true) {
            // The dialpad is put back at child position 2 only when it is not already in the
            // container. Hiding removes it, and removing a view that is absent has no effect.
            if (mKeypadContainer.indexOfChild(mDialpad) == -1) {
                mKeypadContainer.addView(mDialpad, 2)
                return
            }
        }
        if (isNeedToShow == false) {
            mKeypadContainer.removeView(mDialpad)
        }
    }

    private fun makeCall(phoneNumber: String) {
        CallHelper.getInstance().makeCall(activity as AppCompatActivity?, phoneNumber)
    }

    /**
     * Places the cursor before one trailing space. "555 " gives selection 3, "55" gives 2, and a
     * lone " " gives end 0, so the selection is left as it was.
     */
    private fun moveCursorToLastNonSeparator() {
        val text = mDialedDigits.text.toString()
        if (text.isEmpty()) return

        var end = text.length
        if (text[end - 1] == ' ')
            end--

        if (end > 0)
            mDialedDigits.setSelection(end)
    }
}
