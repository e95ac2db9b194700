package com.dortevik.mobile.ui.views.boxselection

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import com.dortevik.mobile.R

class BoxesAdapter(items: List<BoxItem> = emptyList()) : BaseAdapter() {

    /**
     * Assigning a new list redraws every row. Mutating the old list in place does not notify.
     */
    var items = items
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    override fun getCount(): Int = items.size

    override fun getItem(position: Int): BoxItem = items[position]

    /**
     * Every row reports id 0, so ids cannot tell rows apart.
     */
    override fun getItemId(position: Int): Long = 0

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val view: View
        val holder: ViewHolder
        if (convertView == null) {
            view =
                LayoutInflater.from(parent.context).inflate(R.layout.item_popup_select_box, null)
            holder = ViewHolder(view)
            view.tag = holder
        } else {
            view = convertView
            // Recycled views carry their holder in the tag, so convertView must come from this
            // adapter.
            holder = view.tag as ViewHolder
        }

        val boxItem = getItem(position)

        holder.tvTitle.text = boxItem.name
        holder.tvNumber.text = boxItem.number

        // INVISIBLE keeps the counter's space, so rows line up whether or not they have unread
        // items.
        holder.tvCount.visibility =
            if (boxItem.unreadCount > 0)
                View.VISIBLE
            else
                View.INVISIBLE

        holder.tvCount.text = boxItem.unreadCount.toString()

        return view
    }

    class ViewHolder(view: View) {
        var tvTitle: TextView = view.findViewById(R.id.title)
        var tvNumber: TextView = view.findViewById(R.id.number)
        var tvCount: TextView = view.findViewById(R.id.unread_counter)
    }
}
