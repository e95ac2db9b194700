/*
 * Shows the details of one contact, passed in as a DetailsItem extra, and turns every button, list
 * and popup tap into a ContactDetailsUserAction sent to ContactDetailsViewModel. The view model
 * answers on two LiveData streams: view states, which renderState redraws in full each time, and
 * one-off effects, which renderEffects turns into navigation, dialogs, popups or snackbars.
 * Screens that return a result (block-number selection and adding to shared contacts) and the
 * shared-contacts confirmation dialog send their outcome back to the view model as more actions.
 * onCreate must build the views, then inject the factory, then create and initialize the view
 * model, and only then start observing.
 */
package com.dortevik.mobile.v2.contactdetails.view

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.provider.Settings
import android.view.MenuItem
import android.view.View
import android.widget.PopupMenu
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.net.toUri
import androidx.core.view.MenuCompat
import androidx.lifecycle.ViewModelProviders
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.snackbar.Snackbar
import com.dortevik.android.asl.models.Contact
import com.dortevik.android.asl.utils.ASLog
import com.dortevik.android.asl.utils.ContactUtils
import com.dortevik.android.asl.v2.mapper.toLookupUri
import com.dortevik.mobile.R
import com.dortevik.mobile.databinding.ActivityContactDetailsBinding
import com.dortevik.mobile.di.contactdetails.ContactDetailsComponent
import com.dortevik.mobile.di.contactdetails.DaggerContactDetailsComponent
import com.dortevik.mobile.ui.BaseActivity
import com.dortevik.mobile.ui.CircleTransform
import com.dortevik.mobile.ui.DialogsHelper
import com.dortevik.mobile.ui.PopupMenuUtils
import com.dortevik.mobile.ui.chat.ChatThreadActivity
import com.dortevik.mobile.ui.faxes.v2.sending.SendFaxActivity
import com.dortevik.mobile.ui.home.HomeActivity
import com.dortevik.mobile.ui.player.PlayerController
import com.dortevik.mobile.ui.recording.player.RecordingPlayerFragment
import com.dortevik.mobile.ui.views.common.CustomSnackbar
import com.dortevik.mobile.ui.views.userpresence.PresenceStatus
import com.dortevik.mobile.utilities.CallHelper
import com.dortevik.mobile.utilities.setTitleColor
import com.dortevik.mobile.utilities.tryToFormatPhoneNumber
import com.dortevik.mobile.v2.blocklist.view.SelectBlockNumbersActivity
import com.dortevik.mobile.v2.blocklist.viewmodel.SelectBlockNumbersMode
import com.dortevik.mobile.v2.contactdetails.viewmodel.AvatarData
import com.dortevik.mobile.v2.contactdetails.viewmodel.ContactDetailsEffect
import com.dortevik.mobile.v2.contactdetails.viewmodel.ContactDetailsViewModel
import com.dortevik.mobile.v2.contactdetails.viewmodel.ContactDetailsViewState
import com.dortevik.mobile.v2.contactdetails.viewmodel.MenuItemState
import com.dortevik.mobile.v2.contactdetails.viewmodel.SnackBarNotification
import com.dortevik.mobile.v2.recent.view.calllog.data.CallsData
import com.dortevik.mobile.v2.recent.view.calllog.data.ContactData
import com.dortevik.mobile.v2.recent.view.calllog.data.ContactType
import com.dortevik.mobile.v2.recent.view.calllog.data.DetailsItem
import com.dortevik.mobile.v2.recent.view.calllog.data.NumberData
import com.dortevik.mobile.v2.recent.view.calllog.data.getImageId
import com.dortevik.mobile.v2.recent.view.calllog.data.toStr as contactTypeToStr
import com.dortevik.mobile.v2.recent.view.media.CustomBadgeButton
import com.dortevik.mobile.v2.sharedcontacts.addsharedcontacts.view.AddToSharedContactsActivity
import com.dortevik.mobile.v2.sharedcontacts.addsharedcontacts.viewmodel.AddToSharedContactsViewMode
import com.dortevik.mobile.v2.sharedcontacts.confirmation.ConfirmAddToSharedContactsDialog
import com.dortevik.mobile.v2.sharedcontacts.confirmation.SharedContactsDialogViewMode
import com.dortevik.mobile.viewmodelutils.Effect
import com.dortevik.mobile.viewmodelutils.ViewModelFactory
import com.squareup.picasso.Picasso
import javax.inject.Inject
import org.parceler.Parcels

class ContactDetailsActivity : BaseActivity() {

    /**
     * Created in initNumbersRecyclerView, which onCreate calls before any observer is attached, so
     * renderNumbers can always push new lists into it.
     */
    private lateinit var numbersAdapter: NumbersAdapter
    /**
     * Holds the Dagger graph that fills viewModelFactory; it is built in onCreate, before the
     * factory is first read.
     */
    private lateinit var contactDetailsComponent: ContactDetailsComponent
    private lateinit var viewModel: ContactDetailsViewModel
    /**
     * One instance reused for every ShowNotification effect; each effect only swaps its text
     * before showing it.
     */
    private lateinit var snackbar: CustomSnackbar
    /**
     * Non-null only while the add-contact popup is open: showAddContactMenuPopup sets it and the
     * popup's dismiss listener clears it, so a later dismiss call with nothing open does nothing.
     */
    private var addContactMenuPopup: PopupMenu? = null
    private var moreMenuPopup: PopupMenu? = null

    /**
     * Registered as a field initializer so it exists before the activity starts, as the Activity
     * Result API requires; both block-selection modes come back through this one callback.
     */
    private val startSelectBlockNumbersActivityResult = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result: ActivityResult ->
        if (result.resultCode != Activity.RESULT_OK) return@registerForActivityResult
        // A result without a data intent is ignored. A missing number list becomes an empty list
        // and a missing flag defaults to true, so a result carrying only numbers is sent as a
        // blocking request.
        result.data?.let { intent ->
            val selectedNumbers =
                intent.getParcelableArrayListExtra<NumberData>("extra_result_selected_numbers")?.toList().orEmpty()
            val needToBlock =
                intent.getBooleanExtra("extra_result_need_to_block", true)
            viewModel.handle(ContactDetailsUserAction.ProcessSelectedNumbers(selectedNumbers, needToBlock))
        }
    }

    /**
     * Only an OK result carrying a non-null added-number string reaches the view model; a
     * cancelled screen or a missing extra sends nothing.
     */
    private val startAddToSharedContactsActivityResult = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result: ActivityResult ->
        if (result.resultCode != Activity.RESULT_OK) return@registerForActivityResult
        result.data?.let { intent ->
            intent.getStringExtra("extra_result_added_number")?.let {
                viewModel.handle(ContactDetailsUserAction.NumberAddedToSharedContacts(it))
            }
        }
    }

    /**
     * Filled by contactDetailsComponent.inject in onCreate; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    @Inject
    lateinit var viewModelFactory: ViewModelFactory

    private lateinit var binding: ActivityContactDetailsBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityContactDetailsBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // The screen needs the DetailsItem extra that both newIntent overloads put under
        // CONTACT_DETAILS_DATA; without it this line throws and the activity does not start.
        val contactDetailsData = intent.getParcelableExtra<DetailsItem>(CONTACT_DETAILS_DATA)!!
        initToolbar()
        initNumbersRecyclerView()
        // The call list is drawn once from the launch data, not from view states, so later states
        // never change this section.
        initCalllogsViews(contactDetailsData.callsList)
        initTopMenuOptions()
        snackbar = CustomSnackbar(binding.root, Snackbar.LENGTH_SHORT)

        // Injection must come before the next statement, which hands viewModelFactory to the
        // provider.
        contactDetailsComponent = DaggerContactDetailsComponent
            .factory()
            .create(applicationContext)
            .apply { inject(this@ContactDetailsActivity) }

        viewModel = ViewModelProviders.of(this, viewModelFactory).get(ContactDetailsViewModel::class.java)
        // The mini player subscription runs in lifecycleScope, so it ends when this activity is
        // destroyed.
        PlayerController.subscribeToMiniPlayer(lifecycleScope, binding.slidingPanel)
        // The view model receives the launch data before the observers below attach.
        viewModel.initialize(contactDetailsData)

        // The confirmation dialog's answer arrives here only under this request key and bundle
        // flag; a false or missing flag sends nothing. With this activity as lifecycle owner,
        // results are delivered only while it is started.
        setupAddToSharedContactsConfirmationListener()
        observeViewState()
        observeViewEffects()
    }

    private fun initToolbar() {
        val toolbar = binding.toolbar
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        // The toolbar's up arrow behaves exactly like the system back action.
        toolbar.setNavigationOnClickListener { onBackPressed() }
        // The animator gets each app bar offset change and uses it to animate the avatar, contact
        // type and presence views as the toolbar collapses and expands.
        val animator =
            ContactDetailsAppBarAnimator(binding.contactImage, binding.contactType, binding.mattermostUserPresence)
        binding.appbar.addOnOffsetChangedListener(animator)
    }

    private fun setupAddToSharedContactsConfirmationListener() {
        supportFragmentManager.setFragmentResultListener(
            "extra_add_to_shared_contacts_confirmed_key", this
        ) { _, bundle ->
            if (bundle.getBoolean("extra_add_to_shared_contacts_confirmed_bundle", false)) {
                viewModel.handle(ContactDetailsUserAction.AddToSharedContactsConfirmed)
            }
        }
    }

    private fun observeViewState() {
        viewModel.viewStates().observe(this) { renderState(it) }
    }

    private fun observeViewEffects() {
        // Every effect is cast to ContactDetailsEffect before rendering; a different Effect type
        // here would throw ClassCastException.
        viewModel.viewEffects().observe(this) { renderEffects(uncast(it)) }
    }

    private fun renderMattermostUserPresence(presenceStatus: PresenceStatus) {
        binding.mattermostUserPresence.updateStatus(presenceStatus)
    }

    /**
     * Each row's call, message and fax buttons only forward the tapped number to the view model;
     * the view model decides what happens and replies with an effect.
     */
    private fun initNumbersRecyclerView() {
        binding.recyclerViewNumbers.apply {
            layoutManager = LinearLayoutManager(this@ContactDetailsActivity)
            setHasFixedSize(true)
            numbersAdapter = NumbersAdapter(
                callBtnClickListener = { viewModel.handle(ContactDetailsUserAction.MakeCallClicked(it)) },
                sendMessageClickListener = { viewModel.handle(ContactDetailsUserAction.SendMessageClicked(it)) },
                sendFaxClickListener = { viewModel.handle(ContactDetailsUserAction.SendFaxClicked(it)) }
            )
            adapter = numbersAdapter
        }
    }

    /**
     * A null or empty list hides the calls card, divider and container together. Otherwise all
     * three are shown and each recording tap is sent to the view model, which answers with
     * OpenCallRecordingPlayer.
     */
    private fun initCalllogsViews(callList: List<CallsData>?) {
        if (callList.isNullOrEmpty()) {
            binding.cardviewCalls.visibility = View.GONE
            binding.callsDivider.visibility = View.GONE
            binding.callsContainer.visibility = View.GONE
        } else {
            binding.cardviewCalls.visibility = View.VISIBLE
            binding.callsDivider.visibility = View.VISIBLE
            binding.callsContainer.visibility = View.VISIBLE
            binding.callsRecyclerView.apply {
                layoutManager = LinearLayoutManager(this@ContactDetailsActivity)
                setHasFixedSize(true)
                adapter = CallsAdapter(callList) {
                    viewModel.handle(ContactDetailsUserAction.CallRecordingClicked(it))
                }
            }
        }
    }

    /**
     * The add-contact and more options do not open their popups directly; the view model replies
     * with a Show...PopupEffect that carries the menu item states to use.
     */
    private fun initTopMenuOptions() {
        binding.topOptionsContainer.run {
            editOption.setClickListener { viewModel.handle(ContactDetailsUserAction.EditClicked) }
            favoriteOption.setClickListener { viewModel.handle(ContactDetailsUserAction.FavoriteClicked) }
            addContactOption.setClickListener { viewModel.handle(ContactDetailsUserAction.AddContactMenuClicked) }
            moreOption.setClickListener { viewModel.handle(ContactDetailsUserAction.MoreMenuClicked) }
        }
    }

    private fun makeCall(number: String) {
        CallHelper.getInstance().makeCall(this, number)
    }

    /**
     * Each state redraws every section from scratch with no diffing, so each render method must
     * give the same result when called again with the same values.
     */
    private fun renderState(viewState: ContactDetailsViewState) {
        viewState.run {
            renderAppbarTitle(contactName.toStr())
            renderContactType(this)
            renderTopMenuOptions(this)
            renderNumbersSection(numbersSectionVisible)
            renderAvatar(avatarData, contactType)
            renderNumbers(numbers)
            renderRefreshingNumbers(isRefreshingNumbers)
            renderMattermostUserPresence(presenceStatus)
        }
    }

    /**
     * isSingleOption is true only when this option is the only one visible. Example: only favorite
     * visible gives favorite the HORIZONTAL_ICON_END layout; edit and favorite both visible gives
     * both the USUAL layout.
     */
    private fun renderTopMenuOptions(viewState: ContactDetailsViewState) {
        viewState.run {
            renderEditOption(
                visible = isEditVisible,
                isSingleOption = isEditVisible && !isFavoriteVisible && !isAddContactVisible && !isMoreVisible
            )
            renderFavoriteOption(
                visible = isFavoriteVisible,
                isSelected = isFavoriteSelected,
                isSingleOption = isFavoriteVisible && !isEditVisible && !isAddContactVisible && !isMoreVisible
            )
            renderAddContactOption(
                visible = isAddContactVisible,
                isSingleOption = isAddContactVisible && !isFavoriteVisible && !isEditVisible && !isMoreVisible
            )
            // An open popup is closed once its anchor option is hidden, so it is not left attached
            // to a view that is gone.
            if (!isAddContactVisible) {
                dismissAddContactMenuPopup()
            }
            renderMoreOption(
                visible = isMoreVisible,
                isSingleOption = isMoreVisible && !isEditVisible && !isFavoriteVisible && !isAddContactVisible
            )
            if (!isMoreVisible) {
                dismissMoreMenuPopup()
            }
        }
    }

    private fun renderEffects(effect: ContactDetailsEffect) {
        when (effect) {
            is ContactDetailsEffect.OpenThreadMessagesEffect -> {
                // With FLAG_ACTIVITY_CLEAR_TOP, if HomeActivity is already in the task, the
                // activities above it are finished and it receives this intent instead of a new
                // copy starting.
                val openMessageThreadIntent = Intent(this, HomeActivity::class.java).apply {
                    action = "com.voxter.mobile.VIEW_MESSAGING"
                    addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                }
                startActivity(openMessageThreadIntent)
            }
            is ContactDetailsEffect.MakeCallEffect -> makeCall(effect.number)
            is ContactDetailsEffect.OpenConcreteThreadEffect -> {
                val openMessageThreadIntent = Intent(this, HomeActivity::class.java).apply {
                    action = "com.voxter.mobile.VIEW_MESSAGING"
                    // The contact data is wrapped with Parcels so HomeActivity can read it back as
                    // a Parcelable extra.
                    putExtra("contacts_with_numbers", Parcels.wrap(effect.data))
                    addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                }
                startActivity(openMessageThreadIntent)
            }
            is ContactDetailsEffect.OpenChatEffect -> {
                // The chat screen is opened by the channel id and display name taken from the
                // effect.
                val openChat = ChatThreadActivity.newIntent(this, effect.channelId, effect.name)
                startActivity(openChat)
            }
            is ContactDetailsEffect.OpenEditContact -> {
                // The editor opens only if askContactsPermission allows it; otherwise the user is
                // offered the app settings instead.
                if (askContactsPermission()) {
                    ContactUtils.editContact(
                        permissionsChecker,
                        this,
                        effect.contactId,
                        effect.lookupKey,
                        getString(R.string.ErrorNoContactsApp)
                    )
                }
            }
            is ContactDetailsEffect.OpenAddContact -> {
                if (askContactsPermission()) {
                    ContactUtils.addToContacts(
                        permissionsChecker,
                        this,
                        effect.number,
                        getString(R.string.ErrorNoContactsApp)
                    )
                }
            }
            is ContactDetailsEffect.OpenAddContactToExisting -> {
                if (askContactsPermission()) {
                    ContactUtils.addToContactToExisting(
                        permissionsChecker,
                        this,
                        effect.number,
                        getString(R.string.ErrorNoContactsApp)
                    )
                }
            }
            is ContactDetailsEffect.OpenCallRecordingPlayer -> {
                // The player appears as a dialog fragment under a fixed tag in this activity's
                // fragment manager.
                RecordingPlayerFragment.newInstance(effect.recording)
                    .show(supportFragmentManager, "player_fragment_tag")
            }
            ContactDetailsEffect.ShowAddContactMenuPopupEfffect -> showAddContactMenuPopup()
            is ContactDetailsEffect.ShowMoreMenuPopupEffect -> showMoreMenuPopup(
                effect.addToSharedContactsMenuState,
                effect.unblockMenuState,
                effect.addToBlockListMenuState
            )
            // Shown when every number that could be blocked is a shared contact, which the message
            // says cannot be blocked.
            ContactDetailsEffect.ShowAllNotBlockedNumbersAreSharedErrorEffect ->
                DialogsHelper.showErrorDialog(
                    this,
                    getString(R.string.SharedContactsCantBeBlocked),
                    getString(R.string.AddToBlockList)
                )
            is ContactDetailsEffect.OpenAddToBlockListEffect -> {
                // Both block modes open the same selection screen and come back through
                // startSelectBlockNumbersActivityResult; only the mode differs.
                val viewMode = SelectBlockNumbersMode.ADD_TO_BLOCK_LIST
                startSelectBlockNumbersActivity(viewMode, effect.numbers, effect.contactName.toStr())
            }
            is ContactDetailsEffect.OpenUnblockEffect -> {
                val viewMode = SelectBlockNumbersMode.UNBLOCK
                startSelectBlockNumbersActivity(viewMode, effect.numbers, effect.contactName.toStr())
            }
            is ContactDetailsEffect.OpenAddToSharedContactsEffect ->
                startAddToSharedContactsActivity(effect.numbers, effect.contact)
            // The counterpart of the block-list error: every number not yet shared is blocked, so
            // none can be added to shared contacts.
            ContactDetailsEffect.ShowAllNotSharedNumbersAreBlockedErrorEffect ->
                DialogsHelper.showErrorDialog(
                    this,
                    getString(R.string.ContactDetailsAddToSharedContactsBlockedNumberError),
                    getString(R.string.AddToShared)
                )
            // The user's answer comes back through the fragment result listener set up in
            // setupAddToSharedContactsConfirmationListener, not through this call.
            ContactDetailsEffect.ShowAddToSharedContactsConfirmationEffect ->
                ConfirmAddToSharedContactsDialog.newInstance(SharedContactsDialogViewMode.CONFIRMATION)
                    .show(supportFragmentManager, "add_to_shared_contacts_fragment_tag")
            is ContactDetailsEffect.ShowErrorEffect -> DialogsHelper.showConnectionErrorDialog(this)
            is ContactDetailsEffect.OpenSendFaxEffect -> {
                val intent = Intent(this, SendFaxActivity::class.java).apply {
                    putExtra("phone_number", effect.contact)
                    addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                }
                startActivity(intent)
            }
            is ContactDetailsEffect.ShowNotification -> {
                // Each notification type only picks a string resource; the shared snackbar is then
                // shown once with that text.
                when (effect.type) {
                    SnackBarNotification.AddedToBlockList ->
                        snackbar.setText(stringRes = R.string.NotifyAddToBlockList)
                    SnackBarNotification.AddedToFavorite ->
                        snackbar.setText(stringRes = R.string.NotifyAddToFavorite)
                    SnackBarNotification.AddedToSharedList -> snackbar.setText(stringRes = R.string.NotifyAddToSharedList)
                    SnackBarNotification.RemovedFromBlockList ->
                        snackbar.setText(stringRes = R.string.NotifyRemovedFromBlockList)
                    SnackBarNotification.RemovedFromFavorite ->
                        snackbar.setText(stringRes = R.string.NotifyRemovedFromFavorite)
                }
                snackbar.show()
            }
        }
    }

    private fun startSelectBlockNumbersActivity(
        viewMode: SelectBlockNumbersMode,
        numbers: List<NumberData>,
        title: String
    ) {
        // The selection screen gets the numbers, a title built from the contact name and the mode;
        // its result comes back through the launcher field.
        val intent = SelectBlockNumbersActivity.newIntent(
            this, numbers, title, viewMode
        )
        startSelectBlockNumbersActivityResult.launch(intent)
    }

    private fun startAddToSharedContactsActivity(numbers: List<NumberData>, contact: Contact?) {
        // The shared-contacts screen always opens in SELECT_NUMBER mode; the contact may be null.
        val intent = AddToSharedContactsActivity.newIntent(
            this, AddToSharedContactsViewMode.SELECT_NUMBER, numbers, contact
        )
        startAddToSharedContactsActivityResult.launch(intent)
    }

    // Effects emitted by this screen's view model are always ContactDetailsEffect
    private fun uncast(effect: Effect) = effect as ContactDetailsEffect

    private fun renderAppbarTitle(title: String) {
        binding.collapsingToolbar.title = title
    }

    /**
     * Name is used as is, Phone goes through tryToFormatPhoneNumber, and Anonymous becomes the
     * localized string, so the toolbar title and block-screen title are never empty for an unnamed
     * contact.
     */
    private fun ContactDetailsViewModel.ContactName.toStr(): String =
        when (this) {
            is ContactDetailsViewModel.ContactName.Name -> this.name
            is ContactDetailsViewModel.ContactName.Phone -> this.phone.tryToFormatPhoneNumber()
            ContactDetailsViewModel.ContactName.Anonymous -> getString(R.string.Anonymous)
        }

    /**
     * REMOTE contacts show the remote name from the state; every other type shows its localized
     * type label.
     */
    private fun renderContactType(viewState: ContactDetailsViewState) {
        binding.contactType.text = when (viewState.contactType) {
            ContactType.REMOTE -> viewState.contactRemoteName
            else -> viewState.contactType.contactTypeToStr(this)
        }
    }

    private fun renderNumbersSection(visible: Boolean) {
        binding.cardviewNumbers.setVisibility(if (visible) View.VISIBLE else View.GONE)
    }

    private fun renderNumbers(numberData: ArrayList<NumberData>) {
        numbersAdapter.updateData(numberData)
    }

    private fun renderRefreshingNumbers(isRefreshing: Boolean) {
        binding.numbersProgress.setVisibility(if (isRefreshing) View.VISIBLE else View.GONE)
    }

    /**
     * An extension avatar uses its URL, and a personal avatar turns its lookup key into a contacts
     * lookup Uri. A null or empty value, or any other avatar data, gives a null Uri, and Picasso
     * then shows only the type placeholder. Every image is cropped to a circle.
     */
    private fun renderAvatar(avatarData: AvatarData?, type: ContactType) {
        val avatarUri = when (avatarData) {
            is AvatarData.Extension -> avatarData.url?.takeIf { it.isNotEmpty() }?.toUri()
            is AvatarData.Personal -> avatarData.lookupKey?.takeIf { it.isNotEmpty() }?.toLookupUri()
            else -> null
        }
        Picasso.get().load(avatarUri)
            .placeholder(type.getImageId())
            .transform(CircleTransform())
            .into(binding.contactImage)
    }

    /**
     * Runs each time the screen becomes visible again, including after returning from the contacts
     * editor or other screens, so the view model can refresh what it shows.
     */
    override fun onStart() {
        super.onStart()
        viewModel.onScreenDisplayed()
    }

    /**
     * The star icon is updated only while the option is visible; a hidden option keeps its last
     * icon until it is shown again.
     */
    private fun renderFavoriteOption(
        visible: Boolean,
        isSelected: Boolean,
        isSingleOption: Boolean
    ) {
        val favoriteOptionView = binding.topOptionsContainer.favoriteOption
        if (visible) {
            favoriteOptionView.setIcon(
                if (isSelected) R.drawable.ic_black_star else R.drawable.ic_black_star_border
            )
        }
        renderMenuOption(favoriteOptionView, visible, isSingleOption)
    }

    private fun renderEditOption(visible: Boolean, isSingleOption: Boolean) {
        val favoriteOptionView = binding.topOptionsContainer.editOption
        renderMenuOption(favoriteOptionView, visible, isSingleOption)
    }

    private fun renderAddContactOption(visible: Boolean, isSingleOption: Boolean) {
        val favoriteOptionView = binding.topOptionsContainer.addContactOption
        renderMenuOption(favoriteOptionView, visible, isSingleOption)
    }

    private fun renderMoreOption(visible: Boolean, isSingleOption: Boolean) {
        val favoriteOptionView = binding.topOptionsContainer.moreOption
        renderMenuOption(favoriteOptionView, visible, isSingleOption)
    }

    /**
     * Hiding uses GONE, so a hidden option takes no space and the other options shift. Only
     * visible options are redrawn with a new layout type.
     */
    private fun renderMenuOption(
        menuOptionView: CustomBadgeButton,
        visible: Boolean,
        isSingleOption: Boolean
    ) {
        menuOptionView.visibility = if (visible) View.VISIBLE else View.GONE
        if (visible) {
            menuOptionView.redraw(newViewType = getOptionViewType(isSingleOption))
        }
    }

    /**
     * A new popup is inflated every time; it is kept in addContactMenuPopup only so
     * renderTopMenuOptions can dismiss it when the option disappears.
     */
    private fun showAddContactMenuPopup() {
        val anchor: View = binding.topOptionsContainer.addContactOption
        val popupMenu = PopupMenu(this, anchor)
        popupMenu.menuInflater.inflate(R.menu.menu_contact_details_add_contact, popupMenu.menu)
        PopupMenuUtils.setForceShowIcon(popupMenu)
        setTheme(R.style.PopupMenuTheme)
        popupMenu.setOnMenuItemClickListener { item: MenuItem -> onAddContactMenuItemClick(item) }
        popupMenu.setOnDismissListener { addContactMenuPopup = null }
        addContactMenuPopup = popupMenu
        addContactMenuPopup!!.show()
    }

    /**
     * An IllegalStateException from dismissing is logged instead of thrown, so redrawing a state
     * cannot crash on it.
     */
    private fun dismissAddContactMenuPopup() {
        try {
            addContactMenuPopup?.dismiss()
        } catch (e: IllegalStateException) {
            ASLog.e("$LOG_TAG Unable to dismiss the Add contacts menu dialog", e)
        }
    }

    /**
     * Returns true for every item, so each click counts as handled, even for an id matching
     * neither branch.
     */
    private fun onAddContactMenuItemClick(item: MenuItem): Boolean {
        val itemId = item.itemId
        when {
            itemId == R.id.menu_add_to_existing_contact -> {
                viewModel.handle(ContactDetailsUserAction.AddNewContactToExistingClicked)
            }
            itemId == R.id.menu_create_new_contacts -> {
                viewModel.handle(ContactDetailsUserAction.AddNewContactClicked)
            }
        }
        return true
    }

    /**
     * The three item states come from the view model's effect, so what the menu offers matches the
     * view model's view at the moment of the tap. Group dividers are turned on before the items
     * are set up.
     */
    private fun showMoreMenuPopup(
        addToSharedContactsMenuState: MenuItemState,
        unblockMenuState: MenuItemState,
        addToBlockListMenuState: MenuItemState
    ) {
        val anchor: View = binding.topOptionsContainer.moreOption
        val popupMenu = PopupMenu(this, anchor)
        popupMenu.menuInflater.inflate(R.menu.menu_contact_details_more, popupMenu.menu)
        MenuCompat.setGroupDividerEnabled(popupMenu.menu, true)
        PopupMenuUtils.setForceShowIcon(popupMenu)
        setTheme(R.style.PopupMenuTheme)
        popupMenu.menu.findItem(R.id.menu_add_to_shared_contacts).run {
            isVisible = addToSharedContactsMenuState.isVisible
            isEnabled = addToSharedContactsMenuState.isEnabled
        }
        popupMenu.menu.findItem(R.id.menu_add_to_blocklist).run {
            isVisible = addToBlockListMenuState.isVisible
            isEnabled = addToBlockListMenuState.isEnabled
            // Beyond being disabled, the block item's title color is swapped to the disabled
            // color, so the state is also visible in the text.
            setTitleColor(
                context = this@ContactDetailsActivity,
                if (addToBlockListMenuState.isEnabled) R.color.const_1 else R.color.element_disabled
            )
        }
        popupMenu.menu.findItem(R.id.menu_unblock).run {
            isVisible = unblockMenuState.isVisible
            isEnabled = unblockMenuState.isEnabled
        }
        popupMenu.setOnMenuItemClickListener { item: MenuItem -> onMoreMenuItemClick(item) }
        popupMenu.setOnDismissListener { moreMenuPopup = null }
        moreMenuPopup = popupMenu
        moreMenuPopup!!.show()
    }

    private fun dismissMoreMenuPopup() {
        try {
            moreMenuPopup?.dismiss()
        } catch (e: IllegalStateException) {
            ASLog.e("$LOG_TAG Unable to dismiss the More menu dialog", e)
        }
    }

    /**
     * Each known item sends one action; the view model then emits the matching open or error
     * effect. Any other id is ignored but still reported as handled.
     */
    private fun onMoreMenuItemClick(item: MenuItem): Boolean {
        val itemId = item.itemId
        when {
            itemId == R.id.menu_add_to_blocklist ->
                viewModel.handle(ContactDetailsUserAction.AddToBlockListClicked)
            itemId == R.id.menu_add_to_shared_contacts ->
                viewModel.handle(ContactDetailsUserAction.AddToSharedContactsClicked)
            itemId == R.id.menu_unblock ->
                viewModel.handle(ContactDetailsUserAction.UnblockClicked)
        }
        return true
    }

    private fun getOptionViewType(isSingleOption: Boolean): CustomBadgeButton.ViewType {
        return if (isSingleOption) CustomBadgeButton.ViewType.HORIZONTAL_ICON_END else CustomBadgeButton.ViewType.USUAL
    }

    /**
     * Returns true when the contact action may go on. Example: permission granted gives true;
     * permission missing but not marked never-ask-again also gives true; missing and
     * never-ask-again shows a dialog leading to this app's settings page and returns false.
     */
    private fun askContactsPermission(): Boolean {
        val openSettings =
            !permissionsChecker.isContactsPermissionGranted && permissionsChecker.isContactsNeverAskAgainActivated
        if (openSettings) {
            MaterialAlertDialogBuilder(this).run {
                setMessage(R.string.PermissionsContactsButton)
                setNegativeButton(R.string.Cancel) { dialog: DialogInterface, _: Int -> dialog.dismiss() }
                setPositiveButton(R.string.NotificationsSettings) { dialog: DialogInterface, _: Int ->
                    val appSettingsIntent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS).apply {
                        // A "package:" Uri is what ACTION_APPLICATION_DETAILS_SETTINGS needs to
                        // open this app's own settings page.
                        data = "package:$packageName".toUri()
                    }
                    startActivity(appSettingsIntent)
                    dialog.dismiss()
                }
                show()
            }
        }
        return !openSettings
    }

    companion object {
        /**
         * The extra key shared by both newIntent overloads and onCreate; changing it in one place
         * alone breaks the launch.
         */
        private const val CONTACT_DETAILS_DATA = "contact_details_data"
        private const val LOG_TAG = "ContactDetailsActivity:"

        /**
         * Used when the caller already has a complete DetailsItem, such as a call-log entry with
         * its calls.
         */
        fun newIntent(context: Context, data: DetailsItem): Intent {
            return Intent(context, ContactDetailsActivity::class.java).apply {
                putExtra(CONTACT_DETAILS_DATA, data)
            }
        }

        /**
         * Wraps a contact with an optional main number, remote name and calls into a DetailsItem.
         * Leaving calls null hides the whole calls section, as initCalllogsViews shows.
         */
        fun newIntent(
            context: Context,
            contact: Contact,
            mainNumber: String? = null,
            remoteName: String? = null,
            calls: List<CallsData>? = null
        ): Intent {
            val contactData =
                DetailsItem(ContactData(contact, mainNumber, remoteName), calls)
            return Intent(context, ContactDetailsActivity::class.java).apply {
                putExtra(CONTACT_DETAILS_DATA, contactData)
            }
        }
    }
}
