package com.leo.galeria

import androidx.compose.ui.graphics.Color

/** Warm red of a heart whose item is a favorite. */
val WarmFavorite = Color(0xFFFF5A5F)
