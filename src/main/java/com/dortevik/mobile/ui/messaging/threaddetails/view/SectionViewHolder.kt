/*
 * Shows a participant-list section title in one row; binding only copies the section's title into
 * the text view.
 */
package com.dortevik.mobile.ui.messaging.threaddetails.view

import androidx.recyclerview.widget.RecyclerView
import com.dortevik.mobile.databinding.LayoutThreadSectionItemBinding

/**
 * The title row above a group of participants.
 */
class SectionViewHolder(
    private val binding: LayoutThreadSectionItemBinding
) : RecyclerView.ViewHolder(binding.root) {

    fun bindParticipant(section: ThreadParticipantVO.SectionVO) {
        binding.sectionTitle.text = section.title
    }
}
