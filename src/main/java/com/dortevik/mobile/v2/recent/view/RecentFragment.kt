/*
 * Builds its whole view in code. A SwipeRefreshLayout wraps a vertical stack: the inflated
 * shortcut row, a tab strip, and a ViewPager2 with two call log pages. Field injection from the
 * hosting HomeActivity runs first, then the two view models are created from the injected factory.
 * The view then observes RecentViewModel: its loading flag drives the refresh spinner, and its
 * error effect shows a toast. Arguments from createMissedCallsBundle open the missed page on first
 * creation.
 */
package com.dortevik.mobile.v2.recent.view

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import com.dortevik.mobile.R
import com.dortevik.mobile.databinding.RecentMediaLayoutBinding
import com.dortevik.mobile.notifications.NotificationsController
import com.dortevik.mobile.ui.home.HomeActivity
import com.dortevik.mobile.v2.recent.view.calllog.CalllogFragment
import com.dortevik.mobile.v2.recent.view.media.MediaElementsView
import com.dortevik.mobile.v2.recent.viewmodel.media.MediaViewModel
import com.dortevik.mobile.v2.recent.viewmodel.recent.RecentViewModel
import com.dortevik.mobile.viewmodelutils.ViewModelFactory
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import javax.inject.Inject

/**
 * The home (or recents) tab: shortcuts to voicemail, faxes, chats and recordings, and the call log
 * in two pages, all calls and missed calls. Pulling down reloads the call log.
 */
class RecentFragment : Fragment() {

    /**
     * Set by injection in onCreate before the view models are requested. Reading it earlier would
     * throw, because the property is lateinit.
     */
    @Inject
    lateinit var viewModelFactory: ViewModelFactory

    private lateinit var recentViewModel: RecentViewModel
    private lateinit var mediaViewModel: MediaViewModel

    private var mediaElementsView: MediaElementsView? = null

    /**
     * The injection must come before ViewModelProvider, because the provider needs the injected
     * factory.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        (requireActivity() as HomeActivity).recentComponent.inject(this)
        val provider = ViewModelProvider(this, viewModelFactory)
        recentViewModel = provider[RecentViewModel::class.java]
        mediaViewModel = provider[MediaViewModel::class.java]
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val context = requireContext()
        // The binding is inflated without a parent, so its root gets its layout params when it is
        // added to the stack below.
        val mediaBinding = RecentMediaLayoutBinding.inflate(inflater, null, false)
        val tabs = TabLayout(context)
        val pager = ViewPager2(context).apply {
            // The pager needs an id for Android to save and restore its state, such as the current
            // page, when the view is recreated.
            id = View.generateViewId()
            // Passing the fragment ties the page fragments to this fragment's child fragment
            // manager and lifecycle.
            adapter = object : FragmentStateAdapter(this@RecentFragment) {
                override fun getItemCount(): Int = PAGE_COUNT
                // Page 0 shows every call and page 1 shows only missed calls, because missedOnly
                // is true only when the position equals MISSED_PAGE.
                override fun createFragment(position: Int): Fragment =
                    CalllogFragment.newInstance(missedOnly = position == MISSED_PAGE)
            }
        }
        TabLayoutMediator(tabs, pager) { tab, position ->
            tab.text = if (position == MISSED_PAGE) {
                // This uses the plural title form, not a count; MANY only selects that form.
                resources.getQuantityString(R.plurals.notification_missed_calls_title, MANY)
            } else {
                getString(R.string.Recents)
            }
        }.attach()

        val content = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            addView(mediaBinding.root, LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT
            ))
            addView(tabs, LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT
            ))
            // A height of 0 with weight 1 makes the pager fill the space left below the shortcut
            // row and the tabs.
            addView(pager, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f))
        }
        val refreshLayout = SwipeRefreshLayout(context).apply {
            addView(content)
            // Pulling down only sends the action to the view model. The spinner is turned off by
            // the observed loading state, not here.
            setOnRefreshListener { recentViewModel.handle(RecentUserAction.PullToRefreshAction) }
        }

        // Held for the lifetime of the view and dropped in onDestroyView.
        mediaElementsView = MediaElementsView(mediaBinding, viewLifecycleOwner, mediaViewModel)

        // The spinner mirrors the loading flag, so it also shows during the load started below,
        // not only after a pull.
        recentViewModel.viewStates().observe(viewLifecycleOwner) { refreshLayout.isRefreshing = it.loading }
        // A load starts every time the view is created, including after returning from the back
        // stack.
        recentViewModel.loadCalllogs()
        // Only LoadingErrorEffect is handled; any other effect is ignored.
        recentViewModel.viewEffects().observe(viewLifecycleOwner) { effect ->
            if (effect is RecentViewModel.RecentViewEffect.LoadingErrorEffect) {
                Toast.makeText(context, R.string.ErrorUnableToConnect, Toast.LENGTH_SHORT).show()
            }
        }

        // Checking savedInstanceState means this runs only on first creation. After a recreation,
        // the pager's restored page is kept, and the notification is not cancelled again.
        if (savedInstanceState == null && arguments?.getBoolean(ARG_SHOW_MISSED_CALLS) == true) {
            pager.setCurrentItem(MISSED_PAGE, false)
            NotificationsController.cancelMissedCallsNotification(context)
        }
        return refreshLayout
    }

    /**
     * The reference is cleared so that it does not outlive the view it was built for.
     */
    override fun onDestroyView() {
        mediaElementsView = null
        super.onDestroyView()
    }

    companion object {
        private const val ARG_SHOW_MISSED_CALLS = "show_missed_calls"
        private const val ARG_VM_BOX_ID = "vm_box_id"
        /**
         * Both the adapter's item count and the missed-page checks rely on these two values, so
         * they must stay in step: MISSED_PAGE has to be below PAGE_COUNT.
         */
        private const val PAGE_COUNT = 2
        private const val MISSED_PAGE = 1

        /**
         * Any count above one selects the plural "Missed calls".
         */
        private const val MANY = 2

        /**
         * Arguments that open this tab on the missed calls page.
         */
        fun createMissedCallsBundle(): Bundle = Bundle().apply {
            // onCreateView reads this flag. If it is missing or false, the pager stays on the
            // all-calls page.
            putBoolean(ARG_SHOW_MISSED_CALLS, true)
        }

        /**
         * Arguments for the voicemail screen reached through this tab: the box to show.
         */
        fun createVoicemailBundle(vmBoxId: String): Bundle = Bundle().apply {
            putString(ARG_VM_BOX_ID, vmBoxId)
        }
    }
}
