package com.dortevik.android.asl.login.iam.interactors.models

/**
 * The app a role belongs to. Stored in parcels by name.
 */
enum class AppType {
    Office,
    Enterprise
}
