/*
 * Shows a paged list of greetings with an optional trailing loading row, and calls
 * loadMoreListener when the user comes to rest on the last row. setGreetings replaces the whole
 * list, while showLoadingView and hideLoadingView add or remove a single GreetingItem.Loading at
 * the end; isLoadingInProgress also blocks repeat page requests. Selection is kept as a greeting
 * id and redrawn with targeted notifyItemChanged calls. When a holder's player starts, it reports
 * through setActivePlayer, which pauses the previously playing player, so only one plays at a
 * time.
 */
package com.dortevik.mobile.ui.settings.greetings.custom.list

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.RecyclerView.ViewHolder
import com.dortevik.android.asl.voicemail.greetings.domain.GreetingDomainModel
import com.dortevik.mobile.R
import com.dortevik.mobile.databinding.ItemGreetingBinding
import com.dortevik.mobile.ui.settings.greetings.GreetingPlayerView

class GreetingsListAdapter(
    private val deleteGreetingListener: GreetingPlayerView.OnDeleteGreetingListener,
    private val clickListener: (GreetingDomainModel) -> Unit,
    private val loadMoreListener: (Unit) -> Unit,
    recycleView: RecyclerView,
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * True from showLoadingView until hideLoadingView; prevents a second loading row and further
     * load-more calls.
     */
    private var isLoadingInProgress = false
    /**
     * When false, the scroll listener ignores every scroll-state change.
     */
    private var isScrollEnabled = true
    private var greetings: MutableList<GreetingItem> = mutableListOf()
    /**
     * The player that most recently reported starting; paused when a different one starts.
     */
    private var currentPlayer: GreetingPlayerView? = null
    /**
     * Kept as an id rather than a position, so it still matches after the list is replaced.
     */
    private var selectedGreetingId: String? = null

    private val scrollListener = object : RecyclerView.OnScrollListener() {
        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
            super.onScrollStateChanged(recyclerView, newState)
            if (isScrollEnabled) {
                // The cast requires a LinearLayoutManager; any other layout manager throws
                // ClassCastException here.
                val layoutManager = recyclerView.layoutManager as LinearLayoutManager
                val totalCount = layoutManager.itemCount
                val lastVisibleItem =
                    layoutManager.findLastCompletelyVisibleItemPosition()
                // Request the next page once the list rests on its last item
                if (totalCount != 0 && lastVisibleItem == totalCount - 1
                    && newState == RecyclerView.SCROLL_STATE_IDLE
                    && !isLoadingInProgress
                ) {
                    // Example: with 10 rows, a fully visible last position of 9 and an idle state,
                    // this fires. It fires again on the next idle stop unless the caller has
                    // called showLoadingView.
                    loadMoreListener.invoke(Unit)
                }
            }
        }
    }

    init {
        // Registered at construction on the RecyclerView passed in, so paging checks run as soon
        // as that view scrolls.
        recycleView.addOnScrollListener(scrollListener)
    }

    fun setGreetings(newGreetings: List<GreetingItem>) {
        greetings.clear()
        greetings.addAll(newGreetings)
        // The whole list is rebound, and any loading row from before is dropped along with the old
        // contents.
        notifyDataSetChanged()
    }

    fun setSelected(greeting: GreetingDomainModel?) {
        // The same id, including null to null, needs no redraw.
        if (greeting?.id == selectedGreetingId) {
            return
        }
        // Redraws the old row first to clear its radio button; an id no longer in the list gives
        // -1, which is filtered out.
        selectedGreetingId?.let {
            findGreetingById(it)
        }?.takeIf { it >= 0 }?.also {
            notifyItemChanged(it)
        }
        selectedGreetingId = greeting?.id
        // Redraws the newly selected row so its radio button is checked.
        selectedGreetingId?.let {
            findGreetingById(it)
        }?.takeIf { it >= 0 }?.also {
            notifyItemChanged(it)
        }
    }

    /**
     * Loading rows never match; the result is -1 when no greeting has this id.
     */
    private fun findGreetingById(id: String) = greetings.indexOfFirst {
        it is GreetingItem.Greeting && it.item.id == id
    }

    internal fun setActivePlayer(player: GreetingPlayerView) {
        // A player that restarts is not paused against itself.
        if (currentPlayer != player) {
            currentPlayer?.pause()
        }
        currentPlayer = player
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            // View types are ViewType ordinals from getItemViewType; anything other than GREETING
            // gets a loading holder.
            ViewType.GREETING.ordinal -> GreetingViewHolder(
                ItemGreetingBinding.inflate(
                    LayoutInflater.from(parent.context), parent, false
                )
            )

            else -> LoadingViewHolder(
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.layout_black_loading_item, parent, false)
            )
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is GreetingViewHolder -> {
                // Skips binding if the row at this position is not a Greeting.
                val greeting = (greetings[position] as? GreetingItem.Greeting) ?: return
                holder.bind(greeting.item)
            }

            else -> {}
        }
    }

    override fun getItemCount() = greetings.size

    override fun onViewRecycled(holder: RecyclerView.ViewHolder) {
        super.onViewRecycled(holder)
        when (holder) {
            is GreetingViewHolder -> holder.unbind()
            else -> {}
        }
    }

    override fun getItemViewType(position: Int) = when {
        isItLoadingItem(greetings[position]) -> ViewType.PROGRESS
        else -> ViewType.GREETING
    }.ordinal

    fun enableScroll(enabled: Boolean) {
        isScrollEnabled = enabled
    }

    private fun isItLoadingItem(item: GreetingItem) = item is GreetingItem.Loading

    fun showLoadingView() {
        if (!isLoadingInProgress) {
            greetings.add(createLoadingData())
            // The new row is the last index: with 5 greetings it is inserted at position 5.
            notifyItemInserted(itemCount - 1)
            isLoadingInProgress = true
        }
    }

    private fun createLoadingData(): GreetingItem = GreetingItem.Loading

    fun hideLoadingView() {
        isLoadingInProgress = false

        // Checked first because last() throws on an empty list.
        if (greetings.isEmpty()) return

        if (isItLoadingItem(greetings.last())) {
            greetings.removeLast()
            // After removeLast, itemCount equals the removed index: 6 rows become 5, so position 5
            // is reported.
            notifyItemRemoved(itemCount)
        }
    }

    inner class GreetingViewHolder(val binding: ItemGreetingBinding) : ViewHolder(binding.root) {
        fun bind(greeting: GreetingDomainModel) {
            binding.greetingTitle.text = greeting.name
            binding.player.setGreeting(greeting.toMediaCandidate())
            // Listeners are added on every bind and removed in unbind when the view is recycled.
            binding.player.addOnPlayMediaGreetingListener(onPlayMediaListener)
            binding.player.addOnDeleteGreetingListener(deleteGreetingListener)
            binding.player.setDeleteMsgId(R.string.DeleteRuleMsg)

            binding.greetingRadioBtn.isChecked = greeting.id == selectedGreetingId
            // The radio button only reflects selectedGreetingId; a selection change comes from the
            // caller after a tap on greetingBtn.
            binding.greetingRadioBtn.isClickable = false
            binding.greetingBtn.setOnClickListener {
                clickListener(greeting)
            }
        }

        fun unbind() {
            binding.player.removeOnPlayMediaGreetingListener(onPlayMediaListener)
            binding.player.removeOnDeleteGreetingListener(deleteGreetingListener)
        }

        /**
         * One instance per holder, so unbind can remove the same reference it added.
         */
        private val onPlayMediaListener =
            GreetingPlayerView.OnPlayMediaListener { _, isStarted ->
                if (isStarted) {
                    setActivePlayer(binding.player)
                }
            }
    }

    inner class LoadingViewHolder(itemView: View) : ViewHolder(itemView)

    /**
     * Ordinals serve as the view-type ints used in onCreateViewHolder and getItemViewType.
     */
    enum class ViewType {
        GREETING, PROGRESS
    }
}
