package cz.jalmevel.cityguide

/**
 * Fragment argument: true hides the toolbar's back arrow (the dashboard is the root screen).
 */
const val TOOLBAR_DONT_SHOW_BACK = "TOOLBAR_DONT_SHOW_BACK"
