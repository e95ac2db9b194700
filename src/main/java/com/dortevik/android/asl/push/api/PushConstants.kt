/*
 * Defines the string keys used to read fields out of a push payload map. The payload parser and
 * the push type classifier both read these keys. Some data appears under two spellings, such as
 * the message counts and the timestamps, so a reader can handle both payload formats.
 */
package com.dortevik.android.asl.push.api

// Push payload keys
const val PUSH_NOTIFICATION = "notification"
const val PUSH_CHANNEL_ID = "channel_id"
/**
 * Messaging notification pushes use this camelCase key for a remote number list. Chat and generic
 * pushes read a single number from PUSH_REMOTE_NUMBER.
 */
const val PUSH_REMOTE_NUMBER_MESSAGING = "remoteNumber"
const val PUSH_LOCAL_NUMBER = "local_number"
const val PUSH_DIRECTION = "direction"
const val PUSH_MEDIA = "media"
const val PUSH_CATEGORY = "category"
const val PUSH_BODY = "body"
const val PUSH_ID = "push_id"
const val PUSH_REMOTE_NUMBER = "remote_number"
const val PUSH_FAX_ID = "fax_id"
const val PUSH_FAX_PAGES = "pages"
const val PUSH_CALL_ID = "call-id"
const val PUSH_CALLER_ID_NUMBER = "caller-id-number"
const val PUSH_CALLER_ID_NAME = "caller-id-name"

const val PUSH_MSG_ID = "msgId"
/**
 * Differs from the old-format key only by the capital N.
 */
const val PUSH_NEW_MSGS_NEW_FORMAT = "New_msgs"
const val PUSH_NEW_MSGS_OLD_FORMAT = "new_msgs"
const val PUSH_SAVED_MSGS = "saved_msgs"
const val PUSH_TIMESTAMP_OLD = "time_stamp"
const val PUSH_TIMESTAMP_NEW = "timestamp"

const val PUSH_FROM_NUMBER = "fromNumber"

const val PUSH_MESSAGING_INFO = "info"
const val PUSH_CONFIG_TYPE = "type"

const val PUSH_REMOTE_NAME = "remote_name"
const val PUSH_INCEPTION_NUMBER = "inception_number"
const val PUSH_DISTINCTIVE_RING_TONE_URL = "ring_tone"

const val PUSH_LOG_LEVEL = "log_level"
const val PUSH_CALL_RATING_MODE = "call_quality_rating_mode"
