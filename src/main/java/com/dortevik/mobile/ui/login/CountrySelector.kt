package com.dortevik.mobile.ui.login

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.BaseAdapter
import androidx.annotation.DrawableRes
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.ListPopupWindow

/**
 * Shows the flag of the selected country; a tap opens the list of countries from [adapter]
 * (its drop-down rows) below it. Picking a row reports it to the listener; the owner then updates
 * the shown flag with [setDrawable].
 */
class CountrySelector @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatImageView(context, attrs, defStyleAttr) {

    interface OnItemSelectedListener {
        fun onItemSelected(parent: CountrySelector, view: View?, position: Int, id: Long)

        fun onNothingSelected(parent: CountrySelector)
    }

    var adapter: BaseAdapter? = null

    var selectedPosition: Int = AdapterView.INVALID_POSITION
        private set

    private var onItemSelectedListener: OnItemSelectedListener? = null
    private var popup: ListPopupWindow? = null

    init {
        isClickable = true
        setOnClickListener { showPopup() }
    }

    fun setOnItemSelectedListener(listener: OnItemSelectedListener?) {
        onItemSelectedListener = listener
    }

    /**
     * Marks the row as selected without notifying the listener.
     */
    fun setSelection(position: Int) {
        selectedPosition = position
    }

    fun setDrawable(@DrawableRes resId: Int) {
        setImageResource(resId)
    }

    override fun onDetachedFromWindow() {
        popup?.dismiss()
        popup = null
        super.onDetachedFromWindow()
    }

    private fun showPopup() {
        val countries = adapter ?: return
        val listPopup = ListPopupWindow(context).apply {
            anchorView = this@CountrySelector
            setAdapter(DropDownAdapter(countries))
            isModal = true
            setOnItemClickListener { _, view, position, id ->
                selectedPosition = position
                onItemSelectedListener?.onItemSelected(this@CountrySelector, view, position, id)
                dismiss()
            }
            setOnDismissListener {
                if (selectedPosition == AdapterView.INVALID_POSITION) {
                    onItemSelectedListener?.onNothingSelected(this@CountrySelector)
                }
                popup = null
            }
        }
        popup = listPopup
        listPopup.show()
        if (selectedPosition != AdapterView.INVALID_POSITION) {
            listPopup.setSelection(selectedPosition)
        }
    }

    /**
     * Lets the popup list show the adapter's drop-down rows, as a Spinner would.
     */
    private class DropDownAdapter(private val adapter: BaseAdapter) : BaseAdapter() {
        override fun getCount(): Int = adapter.count
        override fun getItem(position: Int): Any? = adapter.getItem(position)
        override fun getItemId(position: Int): Long = adapter.getItemId(position)
        override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View =
            adapter.getDropDownView(position, convertView, parent)
    }
}
