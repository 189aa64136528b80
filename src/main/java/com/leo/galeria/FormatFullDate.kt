package com.leo.galeria

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/** Spanish long date with time, e.g. "martes, 5 de marzo de 2024, 14:07". */
fun formatFullDate(millis: Long): String =
    SimpleDateFormat("EEEE, d 'de' MMMM 'de' yyyy, HH:mm", Locale("es")).format(Date(millis))
