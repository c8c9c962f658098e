/*
 * Toolbar type codes used by Dashboard.toolbarType, big by default.
 */
package cz.jalmevel.cityguide.model

const val BIG_TOOLBAR = 1
const val SMALL_TOOLBAR = 0
