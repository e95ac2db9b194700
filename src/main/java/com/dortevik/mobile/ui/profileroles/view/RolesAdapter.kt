/*
 * Shows IAM roles in a RecyclerView, one row per role, with app icon, app name, account name and a
 * role-type-and-user description. The row's RoleState decides which single option is visible: the
 * logged-in marker, the open button or the info button. The other two are set INVISIBLE, so they
 * keep their layout space. Taps report the role id through the two callbacks given to the
 * constructor.
 */
package com.dortevik.mobile.ui.profileroles.view

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.dortevik.android.asl.login.iam.interactors.models.AppType
import com.dortevik.android.asl.login.iam.interactors.models.IamRoleDomainModel
import com.dortevik.android.asl.login.iam.interactors.models.RoleType
import com.dortevik.mobile.R
import com.dortevik.mobile.databinding.LayoutProfileRoleItemBinding
import com.dortevik.mobile.ui.profileroles.RoleState
import com.dortevik.mobile.ui.profileroles.state

class RolesAdapter(private val infoClickListener: (Long) -> Unit, private val openClickListener: (Long) -> Unit) :
        RecyclerView.Adapter<RolesAdapter.ViewHolder>() {

    /**
     * The adapter's own list, replaced wholesale by updateRoles and never handed out.
     */
    private val roles = arrayListOf<IamRoleDomainModel>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = ViewHolder(
            LayoutProfileRoleItemBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) = holder.bind(roles[position])

    override fun getItemCount() = roles.size

    /**
     * A null list clears all rows. notifyDataSetChanged rebinds every row because no diff is
     * computed.
     */
    fun updateRoles(profileRoles: List<IamRoleDomainModel>?) {
        roles.clear()
        profileRoles?.let { roles.addAll(it) }
        notifyDataSetChanged()
    }

    inner class ViewHolder(val binding: LayoutProfileRoleItemBinding) : RecyclerView.ViewHolder(binding.root) {

        fun bind(role: IamRoleDomainModel): Unit = with(binding) {

            val context = root.context

            roleIcon.setImageResource(when (role.appType) {
                AppType.Office -> R.drawable.app_icon_office
                AppType.Enterprise -> R.drawable.app_icon_enterprise
            })

            appType.text = context.getString(when (role.appType) {
                AppType.Enterprise -> R.string.AppMobileEnterprise
                AppType.Office -> R.string.AppMobileOffice
            })

            val roleType = context.getString(when (role.roleType) {
                RoleType.Admin -> R.string.ProfileRolesAdmin
                RoleType.User -> R.string.User
            })
            roleAccountName.text = role.accountName
            roleDescription.text = context.getString(R.string.profile_role_description_template, roleType, role.userName)

            // role.state looks up the current account on each bind, so a rebind after updateRoles
            // reflects the latest login.
            when (role.state) {
                RoleState.LOGGED_IN_ROLE -> updateRoleOptions(this, loggedInOptionVisibility = true)
                RoleState.SELECTABLE -> updateRoleOptions(this, openOptionVisibility = true)
                RoleState.INFO_ONLY -> updateRoleOptions(this, infoOptionVisibility = true)
            }

            // Set on every bind because holders are reused. This replaces any listener that still
            // captured a previous role's id.
            infoOption.setOnClickListener { infoClickListener(role.id) }
            openOption.setOnClickListener { openClickListener(role.id) }
        }

        /**
         * All flags default to false, so callers name only the one to show. For example,
         * SELECTABLE passes openOptionVisibility = true, which leaves info and logged-in
         * INVISIBLE.
         */
        private fun updateRoleOptions(binding: LayoutProfileRoleItemBinding,
                                      infoOptionVisibility: Boolean = false,
                                      openOptionVisibility: Boolean = false,
                                      loggedInOptionVisibility: Boolean = false) = with(binding) {
            infoOption.visibility = if (infoOptionVisibility) View.VISIBLE else View.INVISIBLE
            openOption.visibility = if (openOptionVisibility) View.VISIBLE else View.INVISIBLE
            roleLoggedIn.visibility = if (loggedInOptionVisibility) View.VISIBLE else View.INVISIBLE
        }
    }
}
