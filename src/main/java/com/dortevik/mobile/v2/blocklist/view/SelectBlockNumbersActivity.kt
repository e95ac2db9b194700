/*
 * Reads the numbers, contact title and mode from the intent built by newIntent, then works out
 * once which rows can be ticked. A mutable list of ticks is the single source of truth. Each tap
 * flips one entry, sends fresh copies of the lists to the adapter and rechecks the action button,
 * which stays enabled only while at least one entry is ticked. The ticks are saved as a boolean
 * array and restored by position, so a recreated screen matches them to the numbers by index.
 */
package com.dortevik.mobile.v2.blocklist.view

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dortevik.mobile.R
import com.dortevik.mobile.ui.BaseActivity
import com.dortevik.mobile.v2.blocklist.viewmodel.SelectBlockNumbersMode
import com.dortevik.mobile.v2.recent.view.calllog.data.NumberData
import com.google.android.material.button.MaterialButton

/**
 * Lets the user tick the numbers of one contact to add to the block list (numbers neither blocked
 * nor shared can be ticked) or to remove from it (only blocked numbers). The ticked numbers go
 * back to the caller as [EXTRA_RESULT_SELECTED_NUMBERS], with [EXTRA_RESULT_NEED_TO_BLOCK] true
 * when they are to be blocked.
 */
class SelectBlockNumbersActivity : BaseActivity() {

    /**
     * Their order fixes the row positions; selectionStatus and enabledStatus are indexed in
     * parallel with this list.
     */
    private lateinit var numbers: List<NumberData>
    private lateinit var mode: SelectBlockNumbersMode
    /**
     * One entry per number, changed after onCreate only by toggleSelection.
     */
    private lateinit var selectionStatus: MutableList<Boolean>
    /**
     * Computed once from the mode; a disabled number is never restored as ticked.
     */
    private lateinit var enabledStatus: List<Boolean>
    private lateinit var adapter: BlockNumbersAdapter
    private lateinit var actionButton: MaterialButton

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_select_block_numbers)
        // A missing extra gives an empty list: an empty screen with the action button disabled.
        numbers = intent.getParcelableArrayListExtra<NumberData>(EXTRA_NUMBERS).orEmpty()
        // A missing mode, or one of another type, falls back to adding to the block list.
        mode = intent.getSerializableExtra(EXTRA_VIEW_MODE) as? SelectBlockNumbersMode
            ?: SelectBlockNumbersMode.ADD_TO_BLOCK_LIST
        // Must come after mode is set, because canBeSelected reads it.
        enabledStatus = numbers.map { canBeSelected(it) }
        // The ticks survive recreation; a number that can't be ticked never is.
        val savedSelection = savedInstanceState?.getBooleanArray(STATE_SELECTION)
        // Example: saved [true, true] with the second number now disabled restores as [true,
        // false]; a saved array shorter than the list leaves the extra rows unticked, since
        // getOrNull gives null.
        selectionStatus = numbers.indices.map { index ->
            enabledStatus[index] && savedSelection?.getOrNull(index) == true
        }.toMutableList()

        initToolbar()
        findViewById<TextView>(R.id.select_numbers_title).text =
            getString(
                if (mode == SelectBlockNumbersMode.UNBLOCK) R.string.SelectNumbersToUnblock else R.string.SelectNumbersToBlock,
                intent.getStringExtra(EXTRA_TITLE).orEmpty()
            )
        // The adapter gets a copy of the ticks, so later changes reach it only through updateData.
        adapter = BlockNumbersAdapter(numbers, selectionStatus.toList(), enabledStatus) { position ->
            toggleSelection(position)
        }
        findViewById<RecyclerView>(R.id.select_numbers_list).apply {
            layoutManager = LinearLayoutManager(this@SelectBlockNumbersActivity)
            adapter = this@SelectBlockNumbersActivity.adapter
        }
        actionButton = findViewById(R.id.select_numbers_action)
        actionButton.setText(if (mode == SelectBlockNumbersMode.UNBLOCK) R.string.Unblock else R.string.Block)
        actionButton.setOnClickListener { returnSelectedNumbers() }
        renderActionButton()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putBooleanArray(STATE_SELECTION, selectionStatus.toBooleanArray())
    }

    private fun initToolbar() {
        val toolbar: Toolbar = findViewById(R.id.toolbar)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setTitle(
            if (mode == SelectBlockNumbersMode.UNBLOCK) R.string.Unblock else R.string.AddToBlockList
        )
        toolbar.setNavigationOnClickListener { onBackPressed() }
    }

    /**
     * The when has no else branch, so a new mode must be handled here before it compiles.
     */
    private fun canBeSelected(number: NumberData): Boolean = when (mode) {
        // Shared numbers can't be blocked.
        SelectBlockNumbersMode.ADD_TO_BLOCK_LIST -> !number.isBlockedNumber && !number.isSharedNumber
        SelectBlockNumbersMode.UNBLOCK -> number.isBlockedNumber
    }

    /**
     * Called by the adapter with the tapped row's position, which indexes selectionStatus
     * directly.
     */
    private fun toggleSelection(position: Int) {
        selectionStatus[position] = !selectionStatus[position]
        adapter.updateData(numbers, selectionStatus.toList(), enabledStatus)
        renderActionButton()
    }

    private fun renderActionButton() {
        actionButton.isEnabled = selectionStatus.any { it }
    }

    private fun returnSelectedNumbers() {
        // Keeps the ticked numbers in list order, in an ArrayList as the parcelable list extra
        // needs.
        val selectedNumbers = ArrayList(numbers.filterIndexed { index, _ -> selectionStatus[index] })
        // With nothing ticked the activity neither sets a result nor closes.
        if (selectedNumbers.isEmpty()) return
        // EXTRA_RESULT_NEED_TO_BLOCK is true for ADD_TO_BLOCK_LIST and false for UNBLOCK.
        setResult(
            Activity.RESULT_OK,
            Intent()
                .putParcelableArrayListExtra(EXTRA_RESULT_SELECTED_NUMBERS, selectedNumbers)
                .putExtra(EXTRA_RESULT_NEED_TO_BLOCK, mode == SelectBlockNumbersMode.ADD_TO_BLOCK_LIST)
        )
        finish()
    }

    companion object {
        const val EXTRA_RESULT_SELECTED_NUMBERS = "extra_result_selected_numbers"
        const val EXTRA_RESULT_NEED_TO_BLOCK = "extra_result_need_to_block"
        private const val EXTRA_NUMBERS = "extra_numbers"
        private const val EXTRA_TITLE = "extra_title"
        private const val EXTRA_VIEW_MODE = "extra_view_mode"
        /**
         * Key of the tick array in the saved instance state.
         */
        private const val STATE_SELECTION = "state_selection"

        /**
         * [title] names the contact whose [numbers] are shown.
         */
        fun newIntent(
            context: Context,
            numbers: List<NumberData>,
            title: String,
            viewMode: SelectBlockNumbersMode
        ): Intent = Intent(context, SelectBlockNumbersActivity::class.java).apply {
            // Copied into an ArrayList because putParcelableArrayListExtra takes only that type.
            putParcelableArrayListExtra(EXTRA_NUMBERS, ArrayList(numbers))
            putExtra(EXTRA_TITLE, title)
            // The enum goes in as a Serializable and is read back with getSerializableExtra in
            // onCreate.
            putExtra(EXTRA_VIEW_MODE, viewMode)
        }
    }
}
