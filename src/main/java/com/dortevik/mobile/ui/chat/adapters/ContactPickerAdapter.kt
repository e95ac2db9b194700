package com.dortevik.mobile.ui.chat.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import com.dortevik.android.asl.models.UsersPresenceDomainModel
import com.dortevik.mobile.R
import com.dortevik.mobile.databinding.ViewChatContactSelectorItemBinding
import com.dortevik.mobile.ui.CircleTransform
import com.dortevik.mobile.ui.chat.details.ChatUserVO
import com.squareup.picasso.Picasso

/**
 * Chat users to pick for a new channel. Each item pairs the checked flag with the user.
 */
class ContactPickerAdapter(
    context: Context,
    private val items: MutableList<Pair<Boolean, ChatUserVO>>
) : BaseAdapter() {

    private val inflater: LayoutInflater = LayoutInflater.from(context)

    /**
     * Replaces the users. Users that were checked before stay checked, matched by chat user id.
     */
    fun updateItems(items: List<ChatUserVO>) {
        val checkedIds = this.items.filter { it.first }.map { it.second.chatUserId }.toSet()
        this.items.clear()
        items.forEach { this.items.add(Pair(checkedIds.contains(it.chatUserId), it)) }
        notifyDataSetChanged()
    }

    /**
     * Reads the presence of the current users again; the users and their checked flags stay.
     */
    fun updateItems(statuses: UsersPresenceDomainModel?) {
        for (index in items.indices) {
            val item = items[index]
            items[index] = Pair(item.first, item.second.withPresence(statuses))
        }
        notifyDataSetChanged()
    }

    fun isContactSelected(position: Int): Boolean = items.getOrNull(position)?.first ?: false

    fun toggleItemSelection(position: Int) {
        val item = items.getOrNull(position) ?: return
        items[position] = Pair(!item.first, item.second)
        notifyDataSetChanged()
    }

    override fun getCount(): Int = items.size

    override fun getItem(position: Int): Pair<Boolean, ChatUserVO> = items[position]

    override fun getItemId(position: Int): Long = position.toLong()

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val binding = (convertView?.tag as? ViewChatContactSelectorItemBinding)
            ?: ViewChatContactSelectorItemBinding.inflate(inflater, parent, false).also { it.root.tag = it }
        val (isChecked, chatUser) = getItem(position)
        val user = chatUser.user

        // With no user name the extension is the title, and the number line is hidden.
        if (user.userName.isNotEmpty()) {
            binding.contactName.text = user.userName
            binding.contactNumber.text = user.extension
            binding.contactNumber.visibility = if (user.extension.isEmpty()) View.GONE else View.VISIBLE
        } else {
            binding.contactName.text = user.extension
            binding.contactNumber.visibility = View.GONE
        }
        binding.contactSortKey.visibility = View.GONE
        binding.phoneType.visibility = View.GONE
        binding.addContactCheckbox.isChecked = isChecked
        binding.mattermostUserPresence.updateStatus(chatUser.presenceStatus)

        Picasso.get()
            .load(user.avatarUrl)
            .placeholder(R.drawable.ic_contact_extension)
            .transform(CircleTransform())
            .into(binding.contactIcon)

        return binding.root
    }
}
