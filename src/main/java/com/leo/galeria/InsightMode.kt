/*
 * Three insight categories, Trash, Duplicates and Cleanup, used as modes.
 */
package com.leo.galeria

enum class InsightMode {
    Trash,
    Duplicates,
    Cleanup
}
