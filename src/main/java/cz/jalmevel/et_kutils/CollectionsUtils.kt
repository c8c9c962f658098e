/*
 * Adds an element to a mutable list only when it is non-null.
 */
package cz.jalmevel.et_kutils

/**
 * Returns add's Boolean for a non-null element, or null when it is skipped.
 */
fun <E : Any?> MutableList<E>.addNotNull(element: E?) = if (element != null) {
    add(element)
} else
    null

fun <E : Any?> MutableList<E>.addNotNull(index: Int, element: E?) = if (element != null) {
    add(index, element)
} else
    null
