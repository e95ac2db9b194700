/*
 * Shows a messaging thread's participants in sectioned groups, with options to add people or
 * delete the thread. onCreate requires a contacts map in the intent, passes it to the view model,
 * builds the list and option buttons, and only then starts observing the view model. Taps on list
 * rows, option buttons and lifecycle starts become ThreadDetailsUserAction values sent to
 * viewModel.handle. The view model answers with ThreadDetailsState, which render turns into
 * adapter sections, and with ThreadDetailsViewEffect, which renderEffects turns into a dialog, a
 * call or a new screen. The nested builder assembles the intents that open messaging screens
 * through HomeActivity.
 */
package com.dortevik.mobile.ui.messaging.threaddetails.view

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import androidx.activity.viewModels
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.coroutineScope
import androidx.recyclerview.widget.LinearLayoutManager
import com.dortevik.android.asl.contacts.toContactModel
import com.dortevik.android.asl.models.Contact
import com.dortevik.android.asl.models.ContactModel
import com.dortevik.mobile.R
import com.dortevik.mobile.databinding.ActivityThreadDetailsBinding
import com.dortevik.mobile.ui.BaseActivity
import com.dortevik.mobile.ui.home.HomeActivity
import com.dortevik.mobile.ui.messaging.MessagingHelper
import com.dortevik.mobile.ui.messaging.threaddetails.viewmodel.ThreadDetailsState
import com.dortevik.mobile.ui.messaging.threaddetails.viewmodel.ThreadDetailsUserAction
import com.dortevik.mobile.ui.messaging.threaddetails.viewmodel.ThreadDetailsViewEffect
import com.dortevik.mobile.ui.messaging.threaddetails.viewmodel.ThreadDetailsViewModel
import com.dortevik.mobile.ui.messaging.threaddetails.viewmodel.ThreadMembersVO
import com.dortevik.mobile.ui.player.PlayerController
import com.dortevik.mobile.utilities.CallHelper
import com.dortevik.mobile.utilities.number
import com.dortevik.mobile.v2.contactdetails.view.ContactDetailsActivity
import org.parceler.Parcels

class ThreadDetailsActivity : BaseActivity(), View.OnClickListener {

    private val viewModel: ThreadDetailsViewModel by viewModels()
    private lateinit var binding: ActivityThreadDetailsBinding

    private lateinit var threadAdapter: ThreadParticipantsAdapter

    /**
     * Each adapter callback only forwards the tapped contact to the view model as a user action,
     * so what happens next is decided by the effect the view model emits.
     */
    private val mParticipantActionListener: ThreadParticipantsAdapter.ParticipantActionListener =
        object : ThreadParticipantsAdapter.ParticipantActionListener {
            override fun participantSelected(participant: Contact) {
                viewModel.handle(
                    ThreadDetailsUserAction.ShowContactDetails(participant)
                )
            }

            override fun callOptionSelected(participant: Contact) {
                viewModel.handle(
                    ThreadDetailsUserAction.MakeCall(participant)
                )
            }

            override fun sendOptionSelected(participant: Contact) {
                viewModel.handle(
                    ThreadDetailsUserAction.ShowMessagingThreadForContact(participant)
                )
            }
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Callers must always supply this extra: without it the screen fails at creation instead
        // of showing an empty thread.
        if (!intent.hasExtra("contacts_with_numbers")) {
            throw IllegalArgumentException("Contacts map should be passed.")
        }

        // The extra must be a Parceler-wrapped map from key strings to ContactModel, such as the
        // one ViewMessagingIntentBuilder.contacts produces.
        val contacts: Map<String, ContactModel> = Parcels.unwrap(
            intent.getParcelableExtra(
                "contacts_with_numbers"
            )
        )

        binding = ActivityThreadDetailsBinding.inflate(layoutInflater).also {
            setContentView(it.root)
        }

        setSupportActionBar(binding.layoutToolbar.toolbar)
        supportActionBar?.apply {
            setDisplayHomeAsUpEnabled(true)
            setTitle(R.string.Details)
        }

        // The adapter is a lateinit field that render writes to, so it has to exist before
        // observeViewState registers the observer, or the first state would hit an uninitialised
        // property.
        setupParticipantsList()
        setupThreadOptions(contacts)
        // The view model receives the contacts before any action reaches it, including the
        // RequestContacts sent just below.
        viewModel.initViewModel(contacts)

        observeViewState()
        observeViewEffects()

        // onStart sends RequestContacts again, so on first launch the view model handles this
        // action twice, and again each time the screen returns to the foreground.
        viewModel.handle(
            ThreadDetailsUserAction.RequestContacts
        )

        // The mini player is tied to this activity's lifecycle scope and drawn into the view with
        // id slidingPanel.
        PlayerController.subscribeToMiniPlayer(
            lifecycle.coroutineScope,
            findViewById<View>(R.id.slidingPanel)
        )
    }

    override fun onOptionsItemSelected(menuItem: MenuItem): Boolean {
        if (menuItem.itemId == android.R.id.home) {
            // The result of super is still returned after going back, so the home item is not
            // reported as consumed here.
            onBackPressed()
        }
        return super.onOptionsItemSelected(menuItem)
    }

    override fun onClick(v: View) {
        // Only the two thread options are handled and other ids are ignored; the add-people button
        // has this listener only when the participant limit was not reached at creation.
        when (v.id) {
            R.id.thread_details_option_add_people -> viewModel.handle(
                ThreadDetailsUserAction.AddRecipients
            )
            R.id.thread_details_option_delete -> viewModel.handle(
                ThreadDetailsUserAction.DeleteThread
            )
        }
    }

    override fun onStart() {
        super.onStart()

        viewModel.handle(ThreadDetailsUserAction.RequestContacts)
        viewModel.handle(ThreadDetailsUserAction.LogScreenStarted)
    }

    private fun observeViewState() {
        // States are cast to ThreadDetailsState, so any other type emitted here would throw a
        // ClassCastException.
        viewModel.viewStates().observe(
            this,
            Observer { viewState ->
                render(viewState as ThreadDetailsState)
            }
        )
    }

    private fun observeViewEffects() {
        // Effects are cast the same way, to ThreadDetailsViewEffect.
        viewModel.viewEffects().observe(
            this,
            Observer { viewEffect ->
                renderEffects(viewEffect as ThreadDetailsViewEffect)
            }
        )
    }

    private fun render(state: ThreadDetailsState) {
        // Empty clears the list with an empty Groups; a personal box gives one Recipients section,
        // and a shared box gives Recipients followed by Owners, in that order.
        when (state.threadMembers) {
            ThreadMembersVO.Empty -> {
                threadAdapter.updateData(Groups())
            }
            is ThreadMembersVO.MembersPersonalBox -> {
                val participantsListAdapterSections = Groups().apply {
                    add(
                        ThreadParticipantVO.SectionVO(
                            resources.getString(R.string.Recipients),
                            (state.threadMembers as ThreadMembersVO.MembersPersonalBox).recipients
                        )
                    )
                }
                threadAdapter.updateData(participantsListAdapterSections)
            }
            is ThreadMembersVO.MembersSharedBox -> {
                val participantsListAdapterSections = Groups().apply {
                    add(
                        ThreadParticipantVO.SectionVO(
                            resources.getString(R.string.Recipients),
                            (state.threadMembers as ThreadMembersVO.MembersSharedBox).recipients
                        )
                    )

                    add(
                        ThreadParticipantVO.SectionVO(
                            resources.getString(R.string.Owners),
                            (state.threadMembers as ThreadMembersVO.MembersSharedBox).owners
                        )
                    )
                }
                threadAdapter.updateData(participantsListAdapterSections)
            }
        }
    }

    private fun renderEffects(viewEffect: ThreadDetailsViewEffect) {
        when (viewEffect) {
            // This effect asks for confirmation, then finishes the screen with a deletion result.
            ThreadDetailsViewEffect.ShowDeletingThreadConfirmation -> {
                // Cancel has no listener, so it only closes the dialog and the thread stays open.
                AlertDialog.Builder(this)
                    .setMessage("Delete this thread?")
                    .setPositiveButton(android.R.string.ok) { _, _ -> deleteOptionSelected() }
                    .setNegativeButton(android.R.string.cancel, null)
                    .show()
            }
            is ThreadDetailsViewEffect.StartAddMorePeopleMode -> {
                addPeopleOptionSelected(
                    viewEffect.recipients
                )
            }
            is ThreadDetailsViewEffect.MakeCall -> {
                // The call uses the number taken from the contact by the imported number
                // extension.
                CallHelper.getInstance().makeCall(this, viewEffect.contact.number)
            }
            is ThreadDetailsViewEffect.OpenMessagingThread -> {
                // Opens a thread whose contacts map holds only this one contact.
                startActivity(
                    ViewMessagingIntentBuilder(this)
                        .threadParticipant(viewEffect.contact)
                        .build()
                )
            }
            is ThreadDetailsViewEffect.ShowContactDetails -> {
                startActivity(
                    ContactDetailsActivity.newIntent(
                        this,
                        viewEffect.contact,
                        viewEffect.contact.number,
                        null,
                        null
                    )
                )
            }
        }
    }

    private fun addPeopleOptionSelected(recipients: Map<String, ContactModel>) {
        // Sends the current recipients together with the add-people flag, so the messaging screen
        // starts in add-people mode with them already selected.
        startActivity(
            ViewMessagingIntentBuilder(this)
                .contacts(recipients)
                .addPeopleMode()
                .build()
        )
    }

    // Reports the deletion back to the caller and closes the screen
    private fun deleteOptionSelected() {
        val success = Intent().apply {
            // The caller reads this flag from the result to know the thread is gone.
            putExtra("thread_was_deleted", true)
        }
        setResult(AppCompatActivity.RESULT_OK, success)
        finish()
    }

    private fun setupParticipantsList() {
        threadAdapter = ThreadParticipantsAdapter(this, mParticipantActionListener)
        binding.threadContactsList.apply {
            layoutManager = LinearLayoutManager(this@ThreadDetailsActivity)
            adapter = threadAdapter
        }
    }

    /**
     * Visibility is decided once, from the keys of the intent's contacts map, and is not updated
     * from later view-model states; the delete option is always clickable.
     */
    private fun setupThreadOptions(participants: Map<String, ContactModel>) =
        binding.apply {

            if (MessagingHelper.isMaxParticipantsSizeReached(participants.keys)) {
                // Hide option once the participant limit is reached
                threadDetailsOptionAddPeople.visibility = View.GONE
            } else {
                threadDetailsOptionAddPeople.visibility = View.VISIBLE
                threadDetailsOptionAddPeople.setOnClickListener(this@ThreadDetailsActivity)
            }
            threadDetailsOptionDelete.setOnClickListener(this@ThreadDetailsActivity)
        }

    /**
     * Every method changes the same Intent and returns the builder; build returns that same
     * instance, so calls made after build still change the intent already returned.
     */
    private class ViewMessagingIntentBuilder(context: Context) {

        private val mIntent: Intent =
            Intent(context, HomeActivity::class.java).apply {
                // HomeActivity is expected to route on this action string to the messaging screen.
                action = "com.voxter.mobile.VIEW_MESSAGING"
            }

        /**
         * The map is wrapped with Parceler under the same key this activity reads in onCreate.
         */
        fun contacts(contacts: Map<String, ContactModel>) =
            this.apply {
                mIntent.putExtra(
                    "contacts_with_numbers",
                    Parcels.wrap(contacts)
                )
            }

        fun threadParticipant(participant: Contact) =
            this.apply {
                // The map is keyed by the participant's number, with the contact converted to a
                // ContactModel as the value.
                val contacts = HashMap<String, ContactModel>().apply {
                    put(
                        participant.number,
                        participant.toContactModel()
                    )
                }
                contacts(contacts)
            }

        fun addPeopleMode() =
            this.apply {
                // This flag is put only when the method is called; intents built without it carry
                // no add-people extra.
                mIntent.putExtra("add_people_mode", true)
            }

        fun build() = mIntent
    }
}
