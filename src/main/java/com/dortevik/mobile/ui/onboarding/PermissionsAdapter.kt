/*
 * One explanation page per entry of the permissions list, bound in list order by
 * PermissionViewHolder.
 */
package com.dortevik.mobile.ui.onboarding

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.dortevik.mobile.databinding.LayoutPermissionExplanationBinding

/**
 * One explanation page per permission, in the order of the list.
 */
internal class PermissionsAdapter(
    private val permissions: List<Permission>,
    context: Context
) : RecyclerView.Adapter<PermissionViewHolder>() {

    /**
     * Taken once from the given context and reused for every page the pager creates.
     */
    private val inflater = LayoutInflater.from(context)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PermissionViewHolder =
        PermissionViewHolder(LayoutPermissionExplanationBinding.inflate(inflater, parent, false))

    override fun onBindViewHolder(holder: PermissionViewHolder, position: Int) {
        holder.bind(permissions[position])
    }

    /**
     * One page per permission; an empty list gives a pager with no pages.
     */
    override fun getItemCount(): Int = permissions.size
}
