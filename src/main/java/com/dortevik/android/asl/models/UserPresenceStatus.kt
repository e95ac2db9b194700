package com.dortevik.android.asl.models

/**
 * Pairs a user id with a status string that is not parsed here.
 */
class UserPresenceStatus(val userId : String, val status : String)
