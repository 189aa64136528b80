package com.leo.galeria

/**
 * The Home bar's title; screen is the Home screen the bar is drawn on, so the section alone picks it.
 */
internal fun titleFor(section: Section, screen: Screen): String =
    when (section) {
        Section.Gallery -> "Galeria"
        Section.Albums -> "Albumes"
        Section.Favorites -> "Favoritos"
        Section.More -> "Mas"
        Section.Vault -> "Privado"
    }
