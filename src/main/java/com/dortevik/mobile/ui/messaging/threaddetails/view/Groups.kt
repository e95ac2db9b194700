package com.dortevik.mobile.ui.messaging.threaddetails.view

/**
 * Sections of the participant list, read as one flat list: each section title is followed by its
 * rows, in the order the sections were added.
 */
class Groups {

    private val sections = mutableListOf<ThreadParticipantVO.SectionVO>()

    fun add(section: ThreadParticipantVO.SectionVO) {
        sections.add(section)
    }

    /**
     * The number of rows: one title per section plus its participants.
     */
    val count: Int
        get() = sections.sumOf { it.items.size + 1 }

    /**
     * The row at [position]; throws IndexOutOfBoundsException outside 0 until [count].
     */
    fun getItem(position: Int): ThreadParticipantVO {
        var offset = position
        for (section in sections) {
            if (offset == 0) return section
            offset--
            if (offset < section.items.size) return section.items[offset]
            offset -= section.items.size
        }
        throw IndexOutOfBoundsException("Position $position, rows $count")
    }
}
