/*
 * Shared string keys for query parameters and request fields, plus relative endpoint paths with
 * brace-delimited placeholders such as {account_id}.
 */
package com.dortevik.android.asl.base.api

const val CREATED_FROM = "created_from"
const val CREATED_TO = "created_to"
const val OWNER_ID = "owner_id"
const val FILTER_NAME = "filter_name"
const val START_KEY = "start_key"

const val FIELD_PAGINATE = "paginate"
const val FIELD_FILTER_OWNER_ID = "filter_owner_id"

/**
 * Same value as START_KEY, so both names send the identical key.
 */
const val START_KEY_ID = START_KEY

const val KAZOO_ACCOUNT = "accounts/{account_id}"
const val KAZOO_USER_DEVICE = "accounts/{account_id}/users/{owner_id}/devices/{device_id}"
const val KAZOO_OWNER = "accounts/{account_id}/users/{owner_id}"
const val KAZOO_DEVICES = "accounts/{account_id}/devices"

/** Module receive_fax feature */
const val RECEIVE_FAX_MODULE = "receive_fax"
/**
 * ACCOUNT_ID and DEVICE_ID match the placeholder names inside the path templates above.
 */
const val ACCOUNT_ID = "account_id"
const val DEVICE_ID = "device_id"
const val ACCOUNT_HERO_ENDPOINT: String = "accounts/{account_id}/hero"
