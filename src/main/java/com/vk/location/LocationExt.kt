/*
 * Tells whether a fix's time lies at most maxAgeMs before the current wall-clock time.
 */
package com.vk.location

import android.location.Location

fun Location.isNotTooOld(maxAgeMs: Long): Boolean = System.currentTimeMillis() - time <= maxAgeMs
