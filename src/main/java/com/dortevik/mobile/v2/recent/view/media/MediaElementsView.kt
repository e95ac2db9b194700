/*
 * Binds the four media badge buttons (chats, voicemail, recording, faxes) to MediaViewModel.
 * Clicks become MediaUserAction values passed to handle, and each emitted MediaViewState is
 * rendered in full: each button's visibility and count, the horizontal style for a lone button,
 * and which buttons the two row helpers reference. The whole block hides when no button is
 * visible.
 */
package com.dortevik.mobile.v2.recent.view.media

import android.view.View
import androidx.core.view.isVisible
import androidx.lifecycle.LifecycleOwner
import com.dortevik.android.asl.appstate.featuretoggles.Feature
import com.dortevik.mobile.databinding.RecentMediaLayoutBinding
import com.dortevik.mobile.v2.recent.view.media.MediaUserAction.ChatsClickedAction
import com.dortevik.mobile.v2.recent.view.media.MediaUserAction.FaxesClickedAction
import com.dortevik.mobile.v2.recent.view.media.MediaUserAction.RecordingClickedAction
import com.dortevik.mobile.v2.recent.view.media.MediaUserAction.VoicemailClickedAction
import com.dortevik.mobile.v2.recent.viewmodel.media.MediaViewModel
import com.dortevik.mobile.v2.recent.viewmodel.media.MediaViewState

class MediaElementsView (
    private val mediaBinding: RecentMediaLayoutBinding,
    val viewLifecycleOwner: LifecycleOwner,
    val viewModel: MediaViewModel,
) {

    init {
        mediaBinding.apply {
            // CustomBadgeButton stores these listeners, so they survive the redraws that render
            // triggers.
            faxes.setClickListener { viewModel.handle(FaxesClickedAction) }
            voicemail.setClickListener { viewModel.handle(VoicemailClickedAction) }
            recording.setClickListener { viewModel.handle(RecordingClickedAction) }
            chats.setClickListener { viewModel.handle(ChatsClickedAction) }
        }
        viewModel.viewStates().observe(viewLifecycleOwner) {
            render(it)
        }
    }

    private fun render(viewState: MediaViewState) {
        // The feature flag forces recording on, whatever the state says.
        val recordingVisible =
            Feature.KAZOO_USERS.isEnabled || viewState.recordingVisible
        // Visible ids in the order chats, voicemail, recording, faxes; their count decides the row
        // split and whether a single button is drawn horizontally.
        val ids = mutableListOf<Int>().apply {
            if (viewState.chatsVisible) add(mediaBinding.chats.id)
            if (viewState.voicemailVisible) add(mediaBinding.voicemail.id)
            if (recordingVisible) add(mediaBinding.recording.id)
            if (viewState.faxesVisible) add(mediaBinding.faxes.id)
        }
        mediaBinding.root.isVisible = ids.isNotEmpty()
        // With exactly one visible button it is drawn horizontally; voicemail alone, for example,
        // becomes HORIZONTAL_ICON_START.
        val singleElementVisible = ids.size == 1
        renderChatsElement(
            isVisible = viewState.chatsVisible,
            chatsCount = viewState.chatsCount,
            singleElementVisible = singleElementVisible
        )
        renderFaxesElement(
            isVisible = viewState.faxesVisible,
            faxesCount = viewState.faxesCount,
            singleElementVisible = singleElementVisible
        )
        renderRecordingElement(
            isVisible = recordingVisible,
            recordsCount = viewState.recordsCount,
            singleElementVisible = singleElementVisible
        )
        renderVoicemailElement(
            isVisible = viewState.voicemailVisible,
            voicemailCount = viewState.voicemailCount,
            singleElementVisible = singleElementVisible
        )

        // Only all four visible exceeds 3, giving chats and voicemail in the first row and
        // recording and faxes in the second. With fewer, every visible button sits in the first
        // row, so chats and faxes give [chats, faxes] and an empty second row.
        if (ids.size > 3) {
            mediaBinding.buttonsRow1.referencedIds =
                intArrayOf(mediaBinding.chats.id, mediaBinding.voicemail.id)
            mediaBinding.buttonsRow2.referencedIds =
                intArrayOf(mediaBinding.recording.id, mediaBinding.faxes.id)
        } else {
            mediaBinding.buttonsRow1.referencedIds = ids.toIntArray()
            mediaBinding.buttonsRow2.referencedIds = intArrayOf()
        }
    }

    /**
     * Hidden buttons are set to GONE and keep their previous counter and type; a count of 0 hides
     * the badge.
     */
    private fun renderFaxesElement(
        isVisible: Boolean,
        faxesCount: Int,
        singleElementVisible: Boolean
    ) {
        mediaBinding.faxes.apply {
            if (isVisible) {
                visibility = View.VISIBLE
                setCounter(faxesCount)
                setViewType(singleElementVisible)
            } else visibility = View.GONE
        }
    }

    private fun renderChatsElement(
        isVisible: Boolean,
        chatsCount: Int,
        singleElementVisible: Boolean
    ) {
        mediaBinding.chats.apply {
            if (isVisible) {
                visibility = View.VISIBLE
                setCounter(chatsCount)
                setViewType(singleElementVisible)
            } else visibility = View.GONE
        }
    }

    private fun renderRecordingElement(
        isVisible: Boolean,
        recordsCount: Int,
        singleElementVisible: Boolean
    ) {
        mediaBinding.recording.apply {
            if (isVisible) {
                visibility = View.VISIBLE
                setCounter(recordsCount)
                setViewType(singleElementVisible)
            } else visibility = View.GONE
        }

    }

    private fun renderVoicemailElement(
        isVisible: Boolean,
        voicemailCount: Int,
        singleElementVisible: Boolean
    ) {
        // Unlike the other render helpers, this one switches type before setting the count and
        // sets the click listener again on every render, with the same action as in init.
        mediaBinding.voicemail.apply {
            if (isVisible) {
                visibility = View.VISIBLE
                setViewType(singleElementVisible)
                setCounter(voicemailCount)
                setClickListener {
                    viewModel.handle(VoicemailClickedAction)
                }
            } else visibility = View.GONE
        }
    }

    /**
     * A button shown alone takes the whole row, drawn horizontally with its icon at the start (and
     * the chevron); next to other buttons it is the usual icon-over-text button.
     */
    private fun CustomBadgeButton.setViewType(singleElementVisible: Boolean) {
        // redraw skips work when the type already matches, so calling this on every render costs
        // little.
        redraw(
            if (singleElementVisible) CustomBadgeButton.ViewType.HORIZONTAL_ICON_START
            else CustomBadgeButton.ViewType.USUAL
        )
    }

}
