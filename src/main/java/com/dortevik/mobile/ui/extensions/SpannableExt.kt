package com.dortevik.mobile.ui.extensions

/**
 * Finds the first text enclosed by two [separator]s, removes both separators from [builder] and
 * returns where the enclosed text now starts and ends. With "See #terms# here" and "#" the
 * builder becomes "See terms here" and (4, 9) is returned. Returns (0, 0) and leaves the builder
 * as it is when there is no such pair.
 */
fun findSpannableBoundaries(builder: StringBuilder, separator: String): Pair<Int, Int> {
    val start = builder.indexOf(separator)
    if (start < 0) return Pair(0, 0)
    val end = builder.indexOf(separator, start + separator.length)
    if (end < 0) return Pair(0, 0)
    builder.delete(end, end + separator.length)
    builder.delete(start, start + separator.length)
    return Pair(start, end - separator.length)
}
