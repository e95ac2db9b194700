/*
 * Lays out one row of a chat message list: a header (date line and sender name), a body (selection
 * mark, avatar, alignment, margins, bubble shape and colour) and a footer (state text and error
 * icon). View holders call displayTitle, displayBody and displayFooter on each bind, and most
 * helpers set or reset visibility on every call so that a recycled row does not keep the previous
 * message's layout. The message's ClusteringInfo drives most choices: whether the date and sender
 * name show, which bubble corners shrink, how much padding the row gets, and whether the avatar
 * and footer text appear. Margins and the footer's horizontal bias are changed by cloning the root
 * ConstraintLayout's constraints, editing them and applying them back, so displayBody and
 * displayFooter each rewrite the row's constraint set.
 */
package com.dortevik.mobile.ui.messaging.v2.messagelist.view.bubbles

import android.content.Context
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.shape.MaterialShapeDrawable
import com.google.android.material.shape.ShapeAppearanceModel
import com.dortevik.mobile.R
import com.dortevik.mobile.ui.CircleTransform
import com.dortevik.mobile.ui.messaging.multimedia.MediaItemType
import com.dortevik.mobile.ui.messaging.v2.messagelist.viewmodel.ClusteringInfo
import com.dortevik.mobile.ui.messaging.v2.messagelist.viewmodel.MessageItemVO
import com.dortevik.mobile.ui.messaging.v2.messagelist.viewmodel.State
import com.dortevik.mobile.utilities.RelativeDateTimeUtils.DateTimeFormat
import com.dortevik.mobile.utilities.RelativeDateTimeUtils.formatDateTime
import com.squareup.picasso.Picasso

/**
 * The private constructor means there are no instances; every entry point lives in the companion
 * object.
 */
class MessageBubbleUtils private constructor() {

    companion object {
        /**
         * Horizontal biases for the footer's state container in the constraint set: 0 pushes it to
         * the start side and 1 to the end side.
         */
        private const val HORIZONTAL_BIAS_INCOMING = 0.0f
        private const val HORIZONTAL_BIAS_OUTGOING = 1.0f

        /**
         * The date line shows only when the message is not in the same day as the one before, and
         * the sender label follows the group or sender rules in displayMessageFrom.
         */
        fun displayTitle(
            context: Context,
            messageData: MessageItemVO,
            messageTime: TextView,
            messageFrom: TextView
        ) {
            displayBubbleTitle(messageData, context, messageTime)
            displayMessageFrom(messageData, context, messageFrom)
        }

        /**
         * Returns a shape model with the same corner sizes that adjustBubbleShape gave the
         * bubble's background.
         */
        fun displayBody(
            context: Context,
            messageData: MessageItemVO,
            isSelectable: Boolean,
            isSelected: Boolean,
            selectedImage: ImageView,
            rootView: ConstraintLayout,
            contactImage: ImageView,
            senderContactImage: ImageView,
            messageBubble: View,
            messageBubbleContainer: LinearLayout
        ): ShapeAppearanceModel {
            displaySelectedMessage(isSelectable, isSelected, selectedImage)
            displayContactIcon(messageData, contactImage, senderContactImage)
            adjustMessageBubbleContainer(messageData, isSelectable, context, rootView, messageBubbleContainer)
            return adjustBubbleShape(
                messageData.isOutgoing,
                messageData.clusteringInfo,
                context,
                rootView,
                messageBubble
            )
        }

        fun displayFooter(
            context: Context,
            messageData: MessageItemVO,
            rootView: ConstraintLayout,
            messageState: TextView,
            mMessageStateContainer: LinearLayout,
            errorIndicator: ImageView
        ) {
            displayBubbleState(messageData, context, rootView, messageState, mMessageStateContainer, errorIndicator)
        }

        // Always reports the click as consumed, even when the position is no longer valid.
        fun onClick(adapterPosition: Int, clickCallback: (Int) -> Unit): Boolean {
            if (adapterPosition != RecyclerView.NO_POSITION) {
                clickCallback.invoke(adapterPosition)
            }
            return true
        }

        /**
         * Aligns the bubble to the end for outgoing messages and to the start for incoming ones,
         * then sets margins. The wide side margin sits on the side away from the sender, and it
         * switches to the selectable dimension while selection mode leaves room for the check
         * mark. The start margin of incoming bubbles leaves room for the contact image, and the
         * end margin of outgoing bubbles leaves room for the state indicator.
         */
        private fun adjustMessageBubbleContainer(
            messageData: MessageItemVO,
            isSelectable: Boolean,
            context: Context,
            rootView: ConstraintLayout,
            messageBubbleContainer: LinearLayout
        ) {
            messageBubbleContainer.gravity = if (messageData.isOutgoing) {
                Gravity.END or Gravity.CENTER_VERTICAL
            } else {
                Gravity.START or Gravity.CENTER_VERTICAL
            }
            var sideMargin: Int = context.getResources().getDimensionPixelSize(R.dimen.message_horizontal_margin)
            if (isSelectable) {
                sideMargin = context.getResources()
                    .getDimensionPixelSize(R.dimen.message_horizontal_selectable_margin)
            }
            val contactImageMargin: Int =
                context.getResources().getDimensionPixelSize(R.dimen.message_contact_image_margin)
            val stateMargin: Int =
                context.getResources().getDimensionPixelSize(R.dimen.message_state_indicator_margin)
            // Cloning copies the root's current constraints, so only the margins set below change
            // when applyTo writes the set back.
            val set = ConstraintSet()
            set.clone(rootView)
            if (messageData.isOutgoing) {
                set.setMargin(messageBubbleContainer.id, ConstraintSet.START, sideMargin)
                set.setMargin(messageBubbleContainer.id, ConstraintSet.END, stateMargin)
            } else {
                set.setMargin(messageBubbleContainer.id, ConstraintSet.START, contactImageMargin)
                set.setMargin(messageBubbleContainer.id, ConstraintSet.END, sideMargin)
            }
            // No top margin when the date line is hidden, matching displayBubbleTitle, so bubbles
            // from the same day sit closer together.
            if (messageData.clusteringInfo.isClusteredByPrevDay) {
                set.setMargin(messageBubbleContainer.id, ConstraintSet.TOP, 0)
            } else {
                val timeMargin = context.resources.getDimensionPixelSize(R.dimen.message_time_padding)
                set.setMargin(messageBubbleContainer.id, ConstraintSet.TOP, timeMargin)
            }
            set.applyTo(rootView)
        }

        private fun displaySelectedMessage(isSelectable: Boolean, isItemChecked: Boolean, selectedImage: ImageView) {
            if (isSelectable) {
                selectedImage.visibility = View.VISIBLE
                if (isItemChecked) {
                    selectedImage.setImageResource(R.drawable.ic_action_mode_selected)
                } else {
                    selectedImage.setImageResource(R.drawable.ic_action_mode_not_selected)
                }
            } else {
                selectedImage.visibility = View.GONE
            }
        }

        /**
         * Starts with all four corners at the full radius and both vertical paddings at the big
         * value. On the sender's side, a corner that touches a clustered neighbour shrinks and
         * that edge's padding becomes small. For example, an outgoing message clustered with both
         * its neighbours gets small top-right and bottom-right corners and small top and bottom
         * padding, and keeps full-radius left corners. The background colour depends only on
         * direction.
         */
        private fun adjustBubbleShape(
            isOutgoing: Boolean, clusteringInfo: ClusteringInfo, context: Context,
            rootView: ConstraintLayout, messageBubble: View
        ): ShapeAppearanceModel {
            val cornerRadius: Float =
                context.getResources().getDimensionPixelSize(R.dimen.message_bubble_radius).toFloat()
            val smallCornerRadius: Float =
                context.getResources().getDimensionPixelSize(R.dimen.message_bubble_small_radius).toFloat()
            val bigPadding: Int = context.getResources().getDimensionPixelSize(R.dimen.message_items_padding)
            val smallPadding: Int = context.getResources().getDimensionPixelSize(R.dimen.message_items_small_padding)
            var topPadding = bigPadding
            var bottomPadding = bigPadding
            val shapeAppearanceModel =
                ShapeAppearanceModel().toBuilder().setAllCornerSizes(cornerRadius)
            val backgroundColor: Int
            if (isOutgoing) {
                if (clusteringInfo.isClusteredWithPrev) {
                    shapeAppearanceModel.setTopRightCornerSize(smallCornerRadius)
                    topPadding = smallPadding
                }
                if (clusteringInfo.isClusteredWithNext) {
                    shapeAppearanceModel.setBottomRightCornerSize(smallCornerRadius)
                    bottomPadding = smallPadding
                }
                backgroundColor = R.color.message_accent_color
            } else {
                if (clusteringInfo.isClusteredWithPrev) {
                    shapeAppearanceModel.setTopLeftCornerSize(smallCornerRadius)
                    topPadding = smallPadding
                }
                if (clusteringInfo.isClusteredWithNext) {
                    shapeAppearanceModel.setBottomLeftCornerSize(smallCornerRadius)
                    bottomPadding = smallPadding
                }
                backgroundColor = R.color.message_incoming_color
            }

            // The builder is built twice, once for the drawable and once for the return value, and
            // both results carry the same corner sizes.
            val background = MaterialShapeDrawable(shapeAppearanceModel.build())
            background.fillColor = ContextCompat.getColorStateList(context, backgroundColor)
            messageBubble.setBackground(background)
            // Horizontal padding is always the big value; only the top and bottom change with
            // clustering.
            rootView.setPadding(bigPadding, topPadding, bigPadding, bottomPadding)
            return shapeAppearanceModel.build()
        }

        private fun displayBubbleTitle(
            message: MessageItemVO,
            context: Context,
            messageTime: TextView
        ) {
            // isClusteredByPrevDay hides the date so that only the first message of a day shows
            // it.
            if (message.clusteringInfo.isClusteredByPrevDay) {
                messageTime.visibility = View.GONE
            } else {
                messageTime.text = formatDateTime(
                    context,
                    message.createdTs,
                    DateTimeFormat.DATE_ONLY
                )
                messageTime.visibility = View.VISIBLE
            }
        }

        /**
         * Picks the footer text by priority. An outgoing error shows a retry or non-retry label in
         * the error colour. Otherwise an outgoing message shows its own stateText when it is the
         * most recent or still pending. When no text results, incoming messages included, the
         * footer is hidden if the next message continues the cluster, otherwise it shows the
         * scheduled time or the creation time. The error icon depends only on the state, not on
         * the direction.
         */
        private fun displayBubbleState(
            message: MessageItemVO,
            context: Context,
            rootView: ConstraintLayout,
            messageStateView: TextView,
            messageStateContainer: LinearLayout,
            errorIndicator: ImageView
        ) {
            val state: State = message.state
            val isError: Boolean =
                State.ERROR_RETRY == state || State.ERROR_NON_RETRY == state
            // Null means no state text has been chosen yet; incoming messages always leave it
            // null.
            var stateText: String? = null
            val set = ConstraintSet()
            // The horizontal bias set on the footer container is applied back to the root right
            // after the direction check.
            set.clone(rootView)
            var color = R.color.gray_text_color
            if (message.isOutgoing) {
                if (isError) {
                    stateText =
                        if (State.ERROR_NON_RETRY == state) context.getString(R.string.ThreadMessageNonRetryMsgLabel) else context.getString(
                            R.string.ThreadMessageRetryMsgLabel
                        )
                    color = R.color.error_color
                } else if (message.isMostRecent || State.PENDING == state) {
                    stateText = message.stateText
                }
                set.setHorizontalBias(messageStateContainer.id, HORIZONTAL_BIAS_OUTGOING)
            } else {
                set.setHorizontalBias(messageStateContainer.id, HORIZONTAL_BIAS_INCOMING)
            }
            set.applyTo(rootView)
            messageStateView.setTextColor(ContextCompat.getColor(context, color))
            // A blank stateText from the message is treated like a missing one and falls through
            // to the time fallbacks.
            if (stateText.isNullOrBlank()) {
                if (message.clusteringInfo.isClusteredWithNext) {
                    messageStateView.visibility = View.GONE
                } else if (message.isScheduled) {
                    val scheduledMsg = context.getString(R.string.ScheduledFor, formatDateTime(
                        context, message.createdTs, DateTimeFormat.TIME_AND_TODAY
                    ))
                    setStateText(scheduledMsg, messageStateView)
                } else {
                    val createdTime = formatDateTime(
                        context, message.createdTs, DateTimeFormat.TIME_ONLY
                    )
                    setStateText(createdTime, messageStateView)
                }
            } else {
                setStateText(stateText, messageStateView)
            }
            if (!isError) {
                errorIndicator.visibility = View.GONE
            } else {
                errorIndicator.setImageResource(
                    if (State.ERROR_NON_RETRY == state) R.drawable.message_block else R.drawable.ic_message_error_exclamation_mark
                )
                errorIndicator.visibility = View.VISIBLE
            }
        }

        /**
         * Always makes the view visible, which undoes a GONE left from an earlier bind of the same
         * recycled view.
         */
        private fun setStateText(text: String?, messageState: TextView) {
            messageState.text = text
            messageState.visibility = View.VISIBLE
        }

        /**
         * Hides the label first so each bind starts from a hidden state. Outgoing messages show it
         * only when showSender is set, incoming ones only in group threads.
         */
        private fun displayMessageFrom(
            messageData: MessageItemVO,
            context: Context,
            messageFrom: TextView
        ) {
            hideFromView(messageFrom)
            if (messageData.isOutgoing) {
                if (messageData.showSender) {
                    showMessageFrom(messageData, context, messageFrom)
                }
            } else if (messageData.isGroupThread) {
                showMessageFrom(messageData, context, messageFrom)
            }
        }

        /**
         * Only the first message of a cluster carries the sender name; later ones in the same
         * cluster hide it.
         */
        private fun showMessageFrom(
            messageData: MessageItemVO,
            context: Context,
            messageFrom: TextView
        ) {
            if (messageData.clusteringInfo.isClusteredWithPrev) {
                hideFromView(messageFrom)
            } else {
                showFromView(messageData, context, messageFrom)
            }
        }

        /**
         * A null display name falls back to the deleted-user string. Images, GIFs and videos get
         * white text on a rounded background. Audio, text, PDF and other media get the plain
         * tertiary colour, as do messages without media. Any other media type changes neither the
         * colour nor the background.
         */
        private fun showFromView(
            messageData: MessageItemVO,
            context: Context,
            messageFrom: TextView
        ) {
            val contactDisplayName = messageData.contactDisplayName
            messageFrom.text = contactDisplayName ?: context.getString(R.string.DeletedUser)
            messageFrom.visibility = View.VISIBLE
            messageData.mediaData?.let { mediaData ->
                val mediaItemType = MediaItemType.getMediaItemType(mediaData.mimeType)
                when (mediaItemType) {
                    MediaItemType.MEDIA_TYPE_GIF, MediaItemType.MEDIA_TYPE_IMAGE, MediaItemType.MEDIA_TYPE_VIDEO -> {
                        showDarkMessageFrom(context, messageFrom)
                    }
                    MediaItemType.MEDIA_TYPE_AUDIO, MediaItemType.MEDIA_TYPE_TEXT, MediaItemType.MEDIA_TYPE_PDF, MediaItemType.MEDIA_TYPE_OTHER -> {
                        showLightMessageFrom(messageData.isOutgoing, context, messageFrom)
                    }
                    else -> {}
                }
            } ?: run {
                showLightMessageFrom(messageData.isOutgoing, context, messageFrom)
            }
        }

        private fun showDarkMessageFrom(context: Context, messageFrom: TextView) {
            messageFrom.setTextColor(
                messageFrom.resources.getColor(
                    R.color.white,
                    context.theme
                )
            )
            messageFrom.background = ContextCompat.getDrawable(context, R.drawable.bg_rounded_button)
        }

        private fun showLightMessageFrom(
            isOutgoing: Boolean,
            context: Context,
            messageFrom: TextView
        ) {
            val color = if (isOutgoing) R.color.text_rev_tertiary else R.color.text_tertiary
            messageFrom.setTextColor(messageFrom.resources.getColor(color, context.theme))
            // Clearing the background removes the rounded background that showDarkMessageFrom may
            // have set during an earlier bind.
            messageFrom.background = null
        }

        private fun hideFromView(messageFrom: TextView) {
            messageFrom.visibility = View.GONE
        }

        /**
         * Follows the same visibility rules as displayMessageFrom. Both images are hidden first,
         * then outgoing messages use the sender image and incoming group messages use the contact
         * image.
         */
        private fun displayContactIcon(
            messageData: MessageItemVO,
            contactImage: ImageView,
            senderContactImage: ImageView
        ) {
            contactImage.visibility = View.GONE
            senderContactImage.visibility = View.GONE
            if (messageData.isOutgoing) {
                if (messageData.showSender) {
                    showContactIcon(messageData, senderContactImage)
                }
            } else if (messageData.isGroupThread) {
                showContactIcon(messageData, contactImage)
            }
        }

        /**
         * Only the last message of a cluster shows the avatar. Earlier ones use INVISIBLE rather
         * than GONE, so the space stays reserved and every bubble in the cluster keeps the same
         * alignment.
         */
        private fun showContactIcon(messageData: MessageItemVO, contactImage: ImageView) {
            if (messageData.clusteringInfo.isClusteredWithNext) {
                contactImage.visibility = View.INVISIBLE
            } else {
                contactImage.visibility = View.VISIBLE
                // Picasso loads the avatar asynchronously, showing the placeholder resource until
                // it arrives and cropping the result to a circle.
                Picasso.get().load(messageData.avatarData.avatarUri)
                    .placeholder(messageData.avatarData.avatarPlaceholderResId)
                    .transform(CircleTransform())
                    .into(contactImage)
            }
        }
    }

}
