/*
 * Binds one row per call from the list, active call id and merge flag set by updateData, and from
 * the swap permission set by setCanSwapCalls; each setter redraws every row. A row's name falls
 * back from contact to anonymity, remote name and number. Its status falls back from the call
 * status to hold state and duration. Its selection and tap target follow from the active and swap
 * fields.
 */
package com.dortevik.mobile.v2.call.calloutgoingactive.view

import android.annotation.SuppressLint
import android.content.Context
import android.text.format.DateUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dortevik.android.asl.sip.interactor.CallStatus
import com.dortevik.callmanager.HoldState
import com.dortevik.mobile.R
import com.dortevik.mobile.utilities.getContactName
import com.dortevik.mobile.utilities.tryToFormatPhoneNumber
import com.dortevik.mobile.v2.call.callstate.CallViewState

/**
 * The list of current calls on the active call screen: who each call is with and its state. The
 * active call (all merged calls while the active one is merged) is shown selected; tapping another
 * call swaps to it when swapping is allowed.
 */
class CallsAdapter(
    private val context: Context,
    private val onSwapClickListener: View.OnClickListener
) : RecyclerView.Adapter<CallsAdapter.CallViewHolder>() {

    /**
     * Read at bind time, so rows show the latest values only after a redraw.
     */
    private var calls: List<CallViewState.CallData> = emptyList()
    private var activeCallId: String? = null
    private var isActiveMerge: Boolean = false
    private var canSwapCalls: Boolean = false

    @SuppressLint("NotifyDataSetChanged")
    fun updateData(calls: List<CallViewState.CallData>, activeCallId: String?, isActiveMerge: Boolean) {
        this.calls = calls
        this.activeCallId = activeCallId
        this.isActiveMerge = isActiveMerge
        // Every row is redrawn, as a new active call or merge flag changes rows whose own data is
        // the same.
        notifyDataSetChanged()
    }

    @SuppressLint("NotifyDataSetChanged")
    fun setCanSwapCalls(canSwapCalls: Boolean) {
        // No redraw when the permission is unchanged.
        if (this.canSwapCalls != canSwapCalls) {
            this.canSwapCalls = canSwapCalls
            notifyDataSetChanged()
        }
    }

    override fun getItemCount(): Int = calls.size

    /**
     * attachToRoot is false, as RecyclerView attaches the row itself.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CallViewHolder =
        CallViewHolder(LayoutInflater.from(context).inflate(R.layout.item_active_call, parent, false))

    override fun onBindViewHolder(holder: CallViewHolder, position: Int) {
        holder.bind(calls[position])
    }

    /**
     * E.g. A and B merged with A active: both rows show selected, while an unmerged C does not.
     */
    private fun isShownActive(call: CallViewState.CallData): Boolean =
        call.callId == activeCallId || (isActiveMerge && call.isMerged)

    /**
     * A contact's name is shown even for an anonymous call, since it is checked first.
     */
    private fun getDisplayName(call: CallViewState.CallData): String {
        val contactName = call.callerContact?.getContactName(context).orEmpty()
        return when {
            contactName.isNotEmpty() -> contactName
            call.isAnonymous -> context.getString(R.string.Anonymous)
            !call.remoteName.isNullOrBlank() -> call.remoteName
            else -> tryToFormatPhoneNumber(call.number)
        }
    }

    /**
     * Flip time is cut to whole seconds, e.g. flipMs 65500 shows as 01:05.
     */
    private fun getStatusText(call: CallViewState.CallData): String =
        when (val status = call.callStatus) {
            is CallStatus.Parking -> context.getString(R.string.CallParkingToSpot, status.spot)
            is CallStatus.Flipping ->
                context.getString(R.string.CallFlipping, DateUtils.formatElapsedTime(status.flipMs / MILLIS_IN_SECOND))
            CallStatus.Transferring -> context.getString(R.string.CallTransferring)
            CallStatus.Connecting ->
                context.getString(if (call.isIncoming) R.string.IncomingCall else R.string.PlacingYourCall)
            // With no status, hold comes first, then duration: 125 shows as 02:05, while -1 gives
            // empty text and so hides the status line.
            CallStatus.Empty -> when {
                call.holdState == HoldState.HOLD -> context.getString(R.string.CallOnHold)
                call.duration >= 0 -> DateUtils.formatElapsedTime(call.duration)
                else -> ""
            }
        }

    inner class CallViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val nameView: TextView = view.findViewById(R.id.call_item_name)
        private val statusView: TextView = view.findViewById(R.id.call_item_status)

        fun bind(call: CallViewState.CallData) {
            val isActive = isShownActive(call)
            nameView.text = getDisplayName(call)
            val status = getStatusText(call)
            statusView.text = status
            statusView.visibility = if (status.isEmpty()) View.GONE else View.VISIBLE
            itemView.isSelected = isActive
            // The active row is never tappable, and no row is while swapping is off.
            val swappable = !isActive && canSwapCalls
            // setOnClickListener makes the view clickable even for null, so clickable is set after.
            itemView.setOnClickListener(if (swappable) onSwapClickListener else null)
            itemView.isClickable = swappable
        }
    }

    private companion object {
        const val MILLIS_IN_SECOND = 1000L
    }
}
