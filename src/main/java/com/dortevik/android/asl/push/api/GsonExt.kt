package com.dortevik.android.asl.push.api

import com.google.gson.Gson
import com.google.gson.JsonParseException
import com.google.gson.reflect.TypeToken

/**
 * The JSON push value as the model; null when it is absent or not valid JSON of that shape.
 */
internal fun <T> Gson.parseModel(json: String?, clazz: Class<T>): T? {
    if (json.isNullOrEmpty()) {
        return null
    }
    return try {
        fromJson(json, clazz)
    } catch (e: JsonParseException) {
        null
    }
}

/**
 * The JSON array push value as a list of strings; null when it is absent or not such an array.
 */
internal fun Gson.parseList(json: String?): List<String>? {
    if (json.isNullOrEmpty()) {
        return null
    }
    return try {
        fromJson<List<String>>(json, object : TypeToken<List<String>>() {}.type)
    } catch (e: JsonParseException) {
        null
    }
}
