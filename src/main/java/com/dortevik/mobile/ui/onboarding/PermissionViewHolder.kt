/*
 * Binds one permission explanation page by picking the text, illustration and title for the given
 * Permission and writing them into the layout binding. Phone and Contacts text goes through
 * getStringWithAppName, while the other two use plain getString.
 */
package com.dortevik.mobile.ui.onboarding

import androidx.recyclerview.widget.RecyclerView
import com.dortevik.mobile.R
import com.dortevik.mobile.databinding.LayoutPermissionExplanationBinding
import com.dortevik.mobile.utilities.getStringWithAppName

internal class PermissionViewHolder(private val binding: LayoutPermissionExplanationBinding) : RecyclerView.ViewHolder(binding.root) {

    /**
     * Resources are resolved through the context of the binding's root view.
     */
    fun bind(permission: Permission) {
        val context = binding.root.context

        // The when is an expression over the sealed class, so adding a Permission subclass fails
        // to compile until it gets a branch here.
        val (text, imageRes, titleRes) =
            when (permission) {
                Permission.Phone ->
                    Triple(
                        context.getStringWithAppName(R.string.PermissionsExplanationTextPhone),
                        R.drawable.permission_phone,
                        R.string.PhoneTypePhone
                    )
                Permission.Microphone ->
                    Triple(
                        context.getString(R.string.PermissionsMicrophoneDescription),
                        R.drawable.permission_microphone,
                        R.string.PermissionsMicrophoneTitle
                    )
                Permission.Contacts ->
                    Triple(
                        context.getStringWithAppName(R.string.PermissionsExplanationTextContacts),
                        R.drawable.permission_contacts,
                        R.string.PhoneContacts
                    )
                Permission.Notifications ->
                    Triple(
                        context.getString(R.string.PermissionNotificationDescription),
                        R.drawable.permission_notifications,
                        R.string.Notifications
                    )
            }

        // title takes a string resource id, while text takes the already resolved string.
        binding.image.setImageResource(imageRes)
        binding.title.setText(titleRes)
        binding.text.setText(text)
    }
}
