/*
 * Shows a tabbed contact chooser inside the call screen for transferring a call, adding a new call
 * or sending a call to voicemail. onCreate reads the picker type from the arguments, and
 * onCreateView injects dependencies, initialises the view model with that type and wires the
 * toolbar and dialpad button. Each ContactListState the view model emits rebuilds the pager
 * adapter of ContactsListFragment pages and attaches tab titles. The titles in fragmentTitleList
 * must be filled in the same order as the adapter pages, because TabLayoutMediator looks them up
 * by position. Selecting a page, and returning to onStart, reports the visible tab's screen to the
 * logger manager.
 */
package com.dortevik.mobile.v2.call.calltransfer.contactpicker

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewModelProviders
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.tabs.TabLayoutMediator
import com.dortevik.android.asl.managers.ServiceManager
import com.dortevik.android.asl.managers.interfaces.ILoggerManager
import com.dortevik.jcc.types.CLTypes
import com.dortevik.mobile.R
import com.dortevik.mobile.databinding.FragmentContactsPickerBinding
import com.dortevik.mobile.ui.BaseFragment
import com.dortevik.mobile.ui.home.DndViewModel
import com.dortevik.mobile.ui.home.showDndToolbarIfNeeded
import com.dortevik.mobile.v2.call.CallActivity
import com.dortevik.mobile.v2.call.calltransfer.contactsList.ContactsListFragment
import com.dortevik.mobile.viewmodelutils.ViewModelFactory
import java.util.Locale
import javax.inject.Inject

class ContactPickerFragment : BaseFragment() {

    companion object {
        const val FRAGMENT_TAG = "ContactPickerFragmentTag"
        private const val BUNDLE_ARGS_PICKER_TYPE = "bundleArgsPickerType"

        @JvmStatic
        fun newInstance(pickerType: ContactPickerType): ContactPickerFragment =
            ContactPickerFragment().apply {
                arguments = Bundle().apply {
                    putSerializable(BUNDLE_ARGS_PICKER_TYPE, pickerType)
                }
            }
    }

    /**
     * ToVoicemail builds only a Company tab and hides the dialpad button. The other three types
     * build Favourites, an optional Company and Shared tab, and Personal.
     */
    enum class ContactPickerType {
        ToVoicemail, ToContact, AddNewCall, AttendedTransfer
    }

    /**
     * Holds fragment instances already built by createAdapter, and createFragment hands those same
     * instances back by position instead of constructing new ones.
     */
    private inner class ContactsPagerAdapter(
        fragmentManager: FragmentManager,
        lifecycle: Lifecycle
    ) : FragmentStateAdapter(fragmentManager, lifecycle) {
        private val fragmentList = mutableListOf<ContactsListFragment>()

        fun addFragments(fragments: List<ContactsListFragment>) {
            // Each adapter is fresh from createAdapter and filled once, so the list starts empty
            // and inserting at index i keeps the given order. On a non-empty list the new items
            // would land before the existing ones.
            fragments.forEachIndexed { index, fragment -> fragmentList.add(index, fragment) }
        }

        /**
         * Used by the page callback to learn which tab type sits at the selected position.
         */
        fun getType(position: Int) = fragmentList[position].fragmentType

        override fun getItemCount() = fragmentList.size

        override fun createFragment(position: Int) = fragmentList[position]
    }

    /**
     * Either value may be null, and the mediator applies only the non-null ones, so a tab can have
     * an icon, a title, or both.
     */
    class TabTitleData(@DrawableRes val iconResId: Int?, @StringRes val titleResId: Int?)

    @Inject
    lateinit var viewModelFactory: ViewModelFactory
    private val dndViewModel: DndViewModel by viewModels()
    private lateinit var viewModel: ContactPickerViewModel

    private var _binding: FragmentContactsPickerBinding? = null
    /**
     * Valid only between onCreateView and onDestroyView; outside that window the !! throws.
     */
    private val binding: FragmentContactsPickerBinding get() = _binding!!
    private lateinit var adapter: ContactsPagerAdapter
    private lateinit var viewPager: ViewPager2
    private lateinit var pickerType: ContactPickerType
    /**
     * Stays None until a page is first selected, and onStart skips logging while it is None.
     */
    private var currentFragmentType = ContactsListFragment.FragmentType.None
    /**
     * Assigned from ContactListState before createAdapter reads it, so createAdapter must not run
     * before that state arrives.
     */
    private lateinit var callerExt: String
    private var showOnlyUsers = true
    private val fragmentTitleList = ArrayList<TabTitleData>()
    /**
     * Reads the lateinit adapter, which is safe only because pages are selected after an adapter
     * is attached.
     */
    private val pageChangeCallback = object : ViewPager2.OnPageChangeCallback() {
        override fun onPageSelected(position: Int) {
            currentFragmentType = adapter.getType(position)
            logSelectedFragment(currentFragmentType)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The as? cast yields null for a missing or wrongly typed argument, and the elvis turns
        // both cases into an exception.
        pickerType = arguments?.get(BUNDLE_ARGS_PICKER_TYPE) as? ContactPickerType
            ?: throw IllegalArgumentException("bundleArgsPickerType should be passed")
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        (activity as CallActivity).callActivityComponent.inject(this)

        // viewModelFactory is set only by the inject call above, so this lookup must stay after
        // it.
        viewModel = ViewModelProviders.of(
            this,
            viewModelFactory
        ).get(ContactPickerViewModelImpl::class.java)

        viewModel.initViewModel(pickerType)

        _binding = FragmentContactsPickerBinding.inflate(
            inflater, container, false
        )
        viewPager = binding.viewpager
        // The when has no else, so adding a picker type forces this mapping to be updated before
        // the code compiles.
        val isContactPicker = when (pickerType) {
            ContactPickerType.ToVoicemail -> false
            ContactPickerType.ToContact,
            ContactPickerType.AttendedTransfer,
            ContactPickerType.AddNewCall -> true
        }

        binding.fab.visibility = if (isContactPicker) View.VISIBLE else View.GONE
        binding.fab.setOnClickListener { viewModel.sendAction(ContactPickerAction.OpenDialpad) }

        binding.customToolbar.toolbar.apply {
            title = getString(R.string.NewCall)
            inflateMenu(R.menu.menu_call_transfer)
            // Returning true marks every menu click as handled, including ids not matched below.
            setOnMenuItemClickListener {
                when (it.itemId) {
                    R.id.action_close -> viewModel.sendAction(ContactPickerAction.Close)
                    R.id.action_search -> viewModel.sendAction(ContactPickerAction.OpenContactSearch)
                }
                true
            }
        }

        activity?.let {
            showDndToolbarIfNeeded(
                activity = it,
                viewLifecycleOwner = viewLifecycleOwner,
                toolbar = binding.root.findViewById(R.id.dnd_toolbar),
                viewModel = dndViewModel
            )
        }

        setupViewPager()

        // Default is ignored. Each ContactListState builds a new adapter and attaches a new
        // TabLayoutMediator.
        viewModel.contactPickerState.observe(viewLifecycleOwner) {
            when (it) {
                is ContactPickerState.Default -> {
                }
                is ContactPickerState.ContactListState -> {
                    showOnlyUsers = it.showOnlyUsers
                    callerExt = it.callerExt
                    // createAdapter reads showOnlyUsers and callerExt from the fields, so both are
                    // assigned first. It also refills fragmentTitleList, which the mediator below
                    // reads.
                    adapter = createAdapter(it.defaultTabIndex, it.showCompanyTab, it.showSharedTab)
                    viewPager.adapter = adapter

                    TabLayoutMediator(binding.tabs, viewPager) {tab, position ->
                        with (fragmentTitleList[position]) {
                            // When the Shared tab exists, Favourites carries only the star icon
                            // and no text.
                            iconResId?.let { res -> tab.setIcon(res) }
                            // Lowercases with Locale.ROOT to avoid device-locale case rules, then
                            // capitalises the first character, so "PERSONAL CONTACTS" becomes
                            // "Personal contacts".
                            titleResId?.let { res ->
                                tab.text = getString(res).lowercase(Locale.ROOT).replaceFirstChar { c -> c.uppercase() }
                            }
                        }
                    }.attach()
                }
            }
        }

        return binding.root
    }

    override fun onStart() {
        super.onStart()
        // onStart runs after onCreateView, so for the three transfer types this replaces the
        // NewCall title set there.
        val title = when (pickerType) {
            ContactPickerType.ToVoicemail,
            ContactPickerType.ToContact,
            ContactPickerType.AttendedTransfer -> R.string.TransferCall
            ContactPickerType.AddNewCall -> R.string.NewCall
        }
        val callTitle = getString(title)
        binding.customToolbar.toolbar.title = callTitle

        // Logs the current tab again when the screen returns to the foreground, but only once a
        // page has been selected.
        if (currentFragmentType != ContactsListFragment.FragmentType.None) {
            logSelectedFragment(currentFragmentType)
        }
    }

    override fun onDestroyView() {
        // Detaches the adapter from the pager before the binding is dropped. Nulling _binding
        // stops the fragment from holding the destroyed view, and binding throws after this point.
        viewPager.adapter = null
        _binding = null
        super.onDestroyView()
    }

    private fun setupViewPager() {
        // With at most four tabs (Favourites, Company, Shared, Personal), a limit of three on each
        // side keeps every page created.
        viewPager.offscreenPageLimit = 3
        viewPager.registerOnPageChangeCallback(pageChangeCallback)
    }

    private fun createAdapter(
        currentItemIndex: Int,
        showCompanyTab: Boolean,
        showSharedTab: Boolean
    ): ContactsPagerAdapter {
        // Pages are tied to the view's lifecycle rather than the fragment's, matching the adapter
        // being cleared in onDestroyView.
        val adapter = ContactsPagerAdapter(childFragmentManager, viewLifecycleOwner.lifecycle)
        val fragmentList = mutableListOf<ContactsListFragment>()
        // Cleared so titles from an earlier state cannot shift positions relative to the new
        // pages.
        fragmentTitleList.clear()

        // For ToContact with showCompanyTab true and showSharedTab false, the result is Favourites
        // (text title), Company and Personal at positions 0 to 2. With both flags true it is
        // Favourites (icon), Company, Shared and Personal.
        when (pickerType) {
            ContactPickerType.ToVoicemail -> {
                fragmentList.add(
                    ContactsListFragment.newInstance(
                        fragmentType = ContactsListFragment.FragmentType.Company,
                        pickerType = pickerType,
                        showOnlyUsers = showOnlyUsers,
                        callerExt = callerExt
                    )
                )
                fragmentTitleList.add(TabTitleData(null, R.string.Company))
            }
            ContactPickerType.ToContact,
            ContactPickerType.AttendedTransfer,
            ContactPickerType.AddNewCall -> {
                fragmentList.add(
                    ContactsListFragment.newInstance(
                        ContactsListFragment.FragmentType.Favourites,
                        pickerType = pickerType,
                        showOnlyUsers = showOnlyUsers,
                        callerExt = callerExt
                    )
                )
                fragmentTitleList.add(
                    TabTitleData(
                        if (showSharedTab) R.drawable.ic_favorites_star else null,
                        if (showSharedTab) null else R.string.Favorites
                    )
                )

                if (showCompanyTab) {
                    fragmentList.add(
                        ContactsListFragment.newInstance(
                            fragmentType = ContactsListFragment.FragmentType.Company,
                            pickerType = pickerType,
                            showOnlyUsers = showOnlyUsers,
                            callerExt = callerExt
                        )
                    )
                    fragmentTitleList.add(TabTitleData(null, R.string.Company))
                }

                if (showSharedTab) {
                    fragmentList.add(
                        ContactsListFragment.newInstance(
                            fragmentType = ContactsListFragment.FragmentType.Shared,
                            pickerType = pickerType,
                            showOnlyUsers = showOnlyUsers,
                            callerExt = callerExt
                        )
                    )
                    fragmentTitleList.add(TabTitleData(null, R.string.Shared))
                }

                fragmentList.add(
                    ContactsListFragment.newInstance(
                        fragmentType = ContactsListFragment.FragmentType.Personal,
                        pickerType = pickerType,
                        showOnlyUsers = showOnlyUsers,
                        callerExt = callerExt
                    )
                )
                fragmentTitleList.add(TabTitleData(null, R.string.Personal))
            }
        }
        // Both lists are complete at this point, so the page positions match the title positions.
        adapter.addFragments(fragmentList)

        // Select the starting page once the adapter has been attached to the pager.
        viewPager.post { viewPager.currentItem = currentItemIndex }

        return adapter
    }

    private fun logSelectedFragment(fragmentType: ContactsListFragment.FragmentType) {
        // Shared and None both map to OOMA_SCREEN_INVALID. Favourites, Company and Personal each
        // have their own screen constant.
        val screen = when (fragmentType) {
            ContactsListFragment.FragmentType.Favourites -> CLTypes.OomaScreen.OOMA_SCREEN_FAVORITES
            ContactsListFragment.FragmentType.Shared -> CLTypes.OomaScreen.OOMA_SCREEN_INVALID
            ContactsListFragment.FragmentType.Company -> CLTypes.OomaScreen.OOMA_SCREEN_COMPANY_DIRECTORY
            ContactsListFragment.FragmentType.Personal -> CLTypes.OomaScreen.OOMA_SCREEN_CONTACTS
            ContactsListFragment.FragmentType.None -> CLTypes.OomaScreen.OOMA_SCREEN_INVALID
        }
        // Looked up on every call rather than cached. The plain as cast throws if the result is
        // null or is not an ILoggerManager.
        val loggerManager =
            ServiceManager.getInstance().getManager("logger") as ILoggerManager
        loggerManager.logCSLEventUIView(screen)
    }
}
