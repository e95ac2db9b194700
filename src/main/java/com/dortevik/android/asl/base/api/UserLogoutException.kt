package com.dortevik.android.asl.base.api

/**
 * Thrown when a request needs the account or user id of the logged-in account and there is none.
 */
class UserLogoutException(message: String = "There is no logged in account") : Exception(message)
