package com.talrerel.osmose.common.utils

import app.util.CommonUtils

/** Equality where null equals only null. */
infix fun Any?.equalsNullSafe(other: Any?): Boolean = CommonUtils.equalsNullSafe(this, other)

/** Mixes the hash of [obj] (0 for null) into this hash. */
fun Int.hashCombine(obj: Any?): Int = CommonUtils.hashCombine(this, obj)

/** Comparison where null sorts before any value. */
infix fun <T : Comparable<T>> T?.compareNullSafe(other: T?): Int = CommonUtils.compareNullSafe<T>(this as Comparable<T>?, other)
