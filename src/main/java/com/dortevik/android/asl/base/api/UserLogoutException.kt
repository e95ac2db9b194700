package com.dortevik.android.asl.base.api

/**
 * A request needs the logged-in user's ids, and there is no logged-in user.
 */
class UserLogoutException(message: String = "User is logged out") : Exception(message)
