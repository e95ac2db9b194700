/*
 * Lets the user choose where forwarded calls go and shows the choice that is saved now. Each state
 * from the view model goes to render, which checks one of four rows and shows the destination
 * name. A tap on My voicemail selects it directly, the outside-number row opens its own screen,
 * and the two extension rows open the shared contacts picker. The picker answers through a
 * fragment result. pickMode is set before navigating and kept across recreation, and it decides
 * whether the returned extension becomes a voicemail destination or an extension destination.
 */
package com.dortevik.mobile.ui.settings.calling.v2.immediately.destination

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton
import android.widget.TextView
import androidx.fragment.app.setFragmentResultListener
import androidx.fragment.app.viewModels
import androidx.navigation.fragment.findNavController
import com.dortevik.android.asl.accountprefs.models.CallForwardDomainModel.CallForwardType
import com.dortevik.android.asl.callflows.v2.domain.models.CallFlowType
import com.dortevik.android.asl.models.Contact
import com.dortevik.mobile.R
import com.dortevik.mobile.ui.BaseFragment
import com.dortevik.mobile.ui.settings.calling.v2.common.ContactSelectMode
import com.dortevik.mobile.ui.settings.calling.v2.common.DestinationContactsFragment
import com.dortevik.mobile.ui.settings.calling.v2.common.DestinationContactsFragmentArgs
import com.dortevik.mobile.ui.settings.calling.v2.immediately.destination.viewmodel.CallForwardDestinationViewModel
import com.dortevik.mobile.ui.settings.calling.v2.immediately.destination.viewmodel.CallForwardDestinationViewState
import com.dortevik.mobile.ui.settings.calling.v2.immediately.forwardnumber.CallForwardExternalNumberFragmentArgs

/**
 * Where calls are forwarded (call handling v2): the user's own voicemail, another extension's
 * voicemail, another extension or an outside number, the one in use checked, with the name of the
 * destination below. Extensions are picked on the destination contacts screen, the outside number
 * on its own screen.
 */
class CallForwardDestinationFragment : BaseFragment() {

    /**
     * Scoped to this fragment, so the subscription to the forwarding state lasts as long as this
     * screen does.
     */
    private val viewModel: CallForwardDestinationViewModel by viewModels()

    /** What the destination contacts screen opened last picks for. */
    private var pickMode = ContactSelectMode.EXTENSION_MODE

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Restores the mode by its enum name; without it, a result that arrives after recreation
        // would fall back to EXTENSION_MODE and turn a voicemail pick into an extension
        // destination.
        savedInstanceState?.getString(KEY_PICK_MODE)?.let { pickMode = ContactSelectMode.valueOf(it) }
        // Registered in onCreate so the result the contacts screen posts is delivered when this
        // fragment is started again; a bundle without a contact selects nothing.
        setFragmentResultListener(DestinationContactsFragment.EXTRA_SELECT_CONTACT) { _, bundle ->
            @Suppress("DEPRECATION")
            bundle.getParcelable<Contact.Extension>(DestinationContactsFragment.CONTACT_KEY)?.let {
                // Example: with pickMode VOICEMAIL_MODE and a picked extension 204, this selects
                // AnotherVoicemail(204); in any other mode it selects AnotherExtension(204).
                viewModel.select(
                    if (pickMode == ContactSelectMode.VOICEMAIL_MODE) CallForwardType.AnotherVoicemail(it.extension)
                    else CallForwardType.AnotherExtension(it.extension)
                )
            }
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString(KEY_PICK_MODE, pickMode.name)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_call_forward_destination, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setTitle(getString(R.string.PrefCallForwarding))
        view.findViewById<View>(R.id.my_voicemail).setOnClickListener { viewModel.select(CallForwardType.MyVoicemail) }
        view.findViewById<View>(R.id.another_voicemail).setOnClickListener { pickExtension(ContactSelectMode.VOICEMAIL_MODE) }
        view.findViewById<View>(R.id.another_extension).setOnClickListener { pickExtension(ContactSelectMode.EXTENSION_MODE) }
        view.findViewById<View>(R.id.forwarding_number).setOnClickListener {
            // The default args leave isOfflineMode false, so the number is edited for always-on
            // forwarding; that screen saves the number itself.
            findNavController().navigate(R.id.action_to_call_forward_external_number, CallForwardExternalNumberFragmentArgs().toBundle())
        }
        // Every new state re-renders the whole group, so the checked row follows the stored
        // forwarding rather than the row that was just tapped.
        viewModel.viewStates().observe(viewLifecycleOwner) { render(view, it) }
    }

    private fun render(view: View, state: CallForwardDestinationViewState) {
        val checked = when (state.callForwardType) {
            CallForwardType.MyVoicemail -> R.id.my_voicemail
            is CallForwardType.AnotherVoicemail -> R.id.another_voicemail
            is CallForwardType.AnotherExtension -> R.id.another_extension
            is CallForwardType.ForwardingNumber -> R.id.forwarding_number
            // A null type means the state has not loaded yet; NO_ID matches no option, so every
            // row is left unchecked.
            null -> View.NO_ID
        }
        // Sets each of the four buttons explicitly, which clears any check left by an earlier
        // state or by the tap itself.
        OPTIONS.forEach { view.findViewById<RadioButton>(it).isChecked = it == checked }
        view.findViewById<TextView>(R.id.destination_name).text = state.contactName
    }

    private fun pickExtension(mode: ContactSelectMode) {
        pickMode = mode
        // Voicemail mode lists voicemail boxes, and the other mode lists extensions.
        val type = if (mode == ContactSelectMode.VOICEMAIL_MODE) CallFlowType.Voicemail else CallFlowType.Extension
        // Preselects the current number only when it is of the kind being picked: with
        // AnotherVoicemail(204) in use, opening the extension picker passes null.
        val selected = when (val current = viewModel.viewState.callForwardType) {
            is CallForwardType.AnotherVoicemail -> current.number.takeIf { mode == ContactSelectMode.VOICEMAIL_MODE }
            is CallForwardType.AnotherExtension -> current.number.takeIf { mode == ContactSelectMode.EXTENSION_MODE }
            else -> null
        }
        findNavController().navigate(
            R.id.action_to_destination_contacts,
            DestinationContactsFragmentArgs(viewModel.extensions(type).toTypedArray(), mode, selected).toBundle()
        )
    }

    private companion object {
        const val KEY_PICK_MODE = "pick_mode"
        val OPTIONS = listOf(R.id.my_voicemail, R.id.another_voicemail, R.id.another_extension, R.id.forwarding_number)
    }
}
