package cz.jalmevel.et_kutils.html.utils

import cz.jalmevel.et_kutils.R
import cz.jalmevel.et_kutils.getDp

/**
 * Look of rendered content blocks: colour resources, margins in px, font resources (null: the
 * system font) and header text sizes in dp.
 */
object BlockConfig {
    var textColor = R.color.black
    var headerColor = R.color.black
    var linkColor = R.color.colorPrimary
    var backgroundColor = R.color.white
    var separatorColor: Int? = R.color.grayDelimiter
    /**
     * Px values are computed once, on first use of BlockConfig, with the density at that time.
     */
    var separatorSizePx = 1.getDp()
    var horizontalMarginPx = 16.getDp()
    var topMarginPx = 0
    var paragraphMarginPx = 8.getDp()
    var listLeftMarginPx = 24.getDp()
    var spacePx = 16.getDp()
    var maxImageStretch = 1.5f
    var regularFont: Int? = null
    var headerFont: Int? = null
    var listBulletFont: Int? = null

    /**
     * Sizes 1 to 5 go from 26 dp down to 17 dp. Anything else, including 0 or 6, gets 16 dp.
     */
    fun headerFontSize(size: Int): Float = when (size) {
        1 -> 26f
        2 -> 23f
        3 -> 20f
        4 -> 18f
        5 -> 17f
        else -> 16f
    }
}
