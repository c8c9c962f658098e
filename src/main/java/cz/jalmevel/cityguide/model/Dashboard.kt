/*
 * Dashboard layout settings whose tile sizes are stored in dp and converted with getDp when read;
 * a null tile height gives a null result, while the minimum sizes default to 110.
 */
package cz.jalmevel.cityguide.model

import cz.jalmevel.et_kutils.getDp

class Dashboard(
    var showBottomTabBar: Boolean = false,
    var dashboardTileHeight: Int? = null,
    var dashboardTileMinHeight: Int = 110,
    var dashboardTileMinWidth: Int = 110,
    var dashboardTileType: Int = 1,
    var toolbarType: Int = BIG_TOOLBAR,
    var columns: Int? = null
) {
    fun getDashboardTileHeightDp() = dashboardTileHeight?.getDp()
    val dashboardTileMinHeightDp get() = dashboardTileMinHeight.getDp()
    val dashboardTileMinWidthDp get() = dashboardTileMinWidth.getDp()
}
