/*
 * Formats a length: 65000 ms gives "1:05", and anything below one second gives "0:00", since
 * partial seconds are dropped.
 */
package com.leo.galeria

/** Minutes and seconds ("3:07"), with hours in front from one hour on ("1:02:03"). */
fun formatDuration(millis: Long): String {
    val seconds = millis / 1000
    val hours = seconds / 3600
    val rest = "%02d:%02d".format(seconds / 60 % 60, seconds % 60)
    return if (hours > 0) "$hours:$rest" else rest.removePrefix("0")
}
