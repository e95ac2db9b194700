/*
 * Casts a list to element type T only when every element is a T, else null; empty lists pass.
 */
package com.dortevik.android.asl.base.storage

inline fun <reified T> List<*>.checkItemsType(): List<T>? {
    return if (all { it is T }) {
        this as List<T>
    } else null
}

inline fun <reified T> ArrayList<*>.checkItemsType(): ArrayList<T>? {
    return if (all { it is T }) {
        this as ArrayList<T>
    } else null
}
