package com.dortevik.android.asl.login.iam.interactors.models

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * The roles to choose from, passed between screens.
 */
@Parcelize
data class IamRoles(val roleList: List<IamRoleDomainModel>) : Parcelable
