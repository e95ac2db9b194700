/*
 * Kinds of role; IamRoleDomainModel writes these by name and restores them with valueOf.
 */
package com.dortevik.android.asl.login.iam.interactors.models

enum class RoleType {
    User,
    Admin
}
