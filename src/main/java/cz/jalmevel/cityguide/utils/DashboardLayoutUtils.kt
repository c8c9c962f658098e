package cz.jalmevel.cityguide.utils

import android.content.res.Resources
import android.util.DisplayMetrics
import cz.jalmevel.cityguide.Icon
import cz.jalmevel.cityguide.NavigationController
import cz.jalmevel.cityguide.R
import cz.jalmevel.cityguide.c
import cz.jalmevel.cityguide.model.SectionBrief
import cz.jalmevel.cityguide.widget.BasicDashboardWidget
import cz.jalmevel.cityguide.widget.DashboardWidgetV3
import cz.jalmevel.cityguide.widget.DashboardWidgetV4
import cz.jalmevel.et_kutils.Defaults
import cz.jalmevel.et_kutils.appContext
import cz.jalmevel.et_kutils.getDp
import cz.jalmevel.et_kutils.getETColor
import cz.jalmevel.et_kutils.lets
import cz.jalmevel.et_kutils.widgetBase.widgets.MyDynamicWidget
import cz.jalmevel.et_kutils.widgetBase.widgets.MyNoIdDynamicWidget
import kotlin.math.floor
import kotlin.math.min
import kotlin.math.sqrt

/**
 * spacingPx is the gap between tiles and around the grid; each widget gets half of it as padding
 * on every side, so two neighbours add up to one full gap.
 */
class DashboardLayoutUtils(private var spacingPx: Int = Defaults.paddingLeft) {
    val padding = spacingPx / 2

    //region Preferované hodnoty
    //Ty preferované hodnoty jsou důležité pro tablety
    private var preferredTileSpacing: Int? = null
    private var preferredTileMargin: Int? = null
    private var preferredTileWidth: Int? = null  //v pixelech
    private var preferredTileHeight: Int? = null  //u standartního telefonu se používá šířka

    /**
     * Phone defaults allow two to three columns; numberOfColumns lowers the minimum to the
     * maximum when the maximum is smaller.
     */
    private var preferredMinColumns: Int? = 2
    private var preferredMaxColumns: Int? = 3

    private var preferrediPadTileSpacing: Int? = null
    private var preferrediPadTileMargin: Int? = null
    private var preferrediPadTileWidth: Int? = null  //v pixelech
    private var preferrediPadTileHeight: Int? = getDp(150)  //u standartního telefonu se používá šířka

    private var preferrediPadMinColumns: Int? = 4
    /**
     * Tablet minimum and maximum are equal, so the tablet column search only tests four columns.
     */
    private var preferrediPadMaxColumns: Int? = preferrediPadMinColumns

    //endregion
    // region výchozí hodnoty
    /**
     * Počet sloupců, pokud není zadán nejmenší ani největší preferovaný počet sloupců.
     */
    private val defaultMinColumns = 2

    /**
     * Minimální šířka kachliček. Hodnotu převezme z c.dashboard.dashboardTileMinWidthDp.
     */
    private val minimalTileWidth = c.dashboard.dashboardTileMinWidthDp

    /**
     * Výchozí výška kachlíčku. Hodnotu převezme z c.dashboard.dashboardTileMinHeightDp. Použije se, pokud není zadána preferovaná výška ani šířka dlaždice.
     */
    private val defaultTileHeight = c.dashboard.dashboardTileMinHeightDp
    //endregion

    /**
     * Automatická šířka dlaždice v případě telefonu
     * @param columns: počet sloupců
     * @return šířka dlaždice v pixelech
     */
    fun tileWidth(columns: Int): Float {
        val screenWidth: Int = Resources.getSystem().displayMetrics.widthPixels
        // Example: a 1080 px screen, 3 columns and 16 px spacing give (1080 - 4 * 16) / 3 = 338.67
        // px per tile.
        return (screenWidth - (columns + 1) * spacingPx) / columns.toFloat()
    }

    /**
     * Uses the physical diagonal from pixels and dpi, so a high-density phone is not counted as a
     * tablet.
     */
    fun isTablet(): Boolean {
        val metrics: DisplayMetrics = Resources.getSystem().displayMetrics
        val yInches = metrics.heightPixels / metrics.ydpi
        val xInches = metrics.widthPixels / metrics.xdpi
        val diagonalInches = sqrt(((xInches * xInches) + (yInches * yInches)).toDouble())
        // Screens of 7 inches or more use the tablet preferences; large phones stay phones.
        return diagonalInches >= 7.0
    }

    /**
     * Automatický počet sloupců v závislosti na šířce obrazovky a definici minimální šířky dlaždice.
     * @return: počet sloupců
     */
    fun numberOfColumns(): Int {
        // Keeps min <= max so the later column range is not empty; only the phone pair is
        // adjusted.
        lets(preferredMaxColumns, preferredMinColumns) { maxColumns, minColumns ->
            if (maxColumns < minColumns) {
                preferredMinColumns = maxColumns
            }
        }
        var columns: Int?
        val isTablet = isTablet()
        print("\n\n\n\n\n\n\n--------------------")
        columns  =
            if (isTablet) {
                preferrediPadMinColumns
            } else {
                preferredMinColumns
            }
        if (columns != null) {
            //Tady máme uvažovat nejmenší počet sloupců.
            val predefinedColumns = columns
            var resultColumns: Int

            columns  =
                if (isTablet) {
                    preferrediPadTileWidth
                } else {
                    preferredTileWidth
                }
            if (columns != null) {
                val tileWidthInPixels = columns
                // spacing divided by tile width is below 1 whenever the tile is wider than the
                // spacing, so its floor usually adds nothing.
                val floatColumns = spacingPx / tileWidthInPixels.toFloat()
                resultColumns = predefinedColumns + floor(floatColumns).toInt()

                columns  =
                    if (isTablet) {
                        preferrediPadMaxColumns
                    } else {
                        preferredMaxColumns
                    }
                if (columns != null) {
                    // When a maximum is also set, the result is reset to the smaller of the
                    // minimum and the maximum.
                    val preferredColumns = min(predefinedColumns, columns)
                    resultColumns = preferredColumns
                }
            } else {
                resultColumns = predefinedColumns
            }
            columns  =
                if (isTablet) {
                    preferrediPadMaxColumns
                } else {
                    preferredMaxColumns
                }
            if (columns != null) {
                val maxColumns = columns
                if (predefinedColumns <= maxColumns) {
                    // Every count whose tile still exceeds minimalTileWidth overwrites the result,
                    // so the largest fitting count wins; if none fits, the earlier value stays.
                    for (i in predefinedColumns..maxColumns) {
                        // Both are pixels: minimalTileWidth is the dp setting converted by getDp.
                        val isCompatibleColumn = tileWidth(i) > minimalTileWidth
                        if (isCompatibleColumn) {
                            //pokud je šířka dlaždice v odpovídajícím minimu, přidáme další sloupec
                            resultColumns = i
                        }

                    }
                }
            }
            return resultColumns

        } else {
            //Nemáme zadaný nejužší možný počet sloupců
            columns  =
                if (isTablet) {
                    preferrediPadMaxColumns
                } else {
                    preferredMaxColumns
                }
            //Pokud je zadána i šířka dlaždice a vyjde záporný rozdíl, maximální počet sloupců se o něj sníží.
            if (columns != null) {
                var maxColumns = columns
                    columns  =
                        if (isTablet) {
                            preferrediPadTileWidth
                        } else {
                            preferredTileWidth
                        }
                if (columns != null) {
                    val tileWidthInPixels = columns
                    val floatColumns = spacingPx / tileWidthInPixels.toFloat()
                    val columnsDiff = floor(floatColumns)
                    // spacing and width are positive here, so the floor is never negative and the
                    // maximum is returned unchanged.
                    val isDiff = columnsDiff < 0
                    if (isDiff) {
                        print("    CHYBA: maximální počet sloupců s preferovanou šířkou dlaždice převyšuje šířku obrazovky. Preferuji šířku dlaždice a snižuji počet sloupců.")
                        maxColumns = maxColumns + columnsDiff.toInt()
                    }
                }
                return maxColumns
            } else {
                // With neither a minimum nor a maximum preference the grid has two columns.
                return defaultMinColumns
            }

        }
    }

    fun tileHeight(tileWidthPx: Int?): Int {
        val tileHeight  =
            if (isTablet()) {
                preferrediPadTileHeight
            } else {
                preferredTileHeight
            }
        // Order of fallback: preferred height for the device class, then the tile width, then the
        // configured default.
        return tileHeight  ?: tileWidthPx ?: defaultTileHeight
    }

    fun getWidget(
        section: SectionBrief,
        navigator: NavigationController?,
        columns: Int,
        bubbleCount: Int? = null
    ): MyNoIdDynamicWidget<MyDynamicWidget.DynamicViewHolder> {
        val widget = getWidgetByType()
        val iconColor: Int? =
            if (c.dashboard.dashboardTileType != 1) {
                appContext.getETColor(R.color.tileImageColor)
            } else {
                null
            }
        widget.icon = Icon(section.iconUrl, iconColor)

        widget.paddingLeftPx = padding
        widget.paddingRightPx = padding
        widget.paddingTopPx = padding
        widget.paddingBottomPx = padding
        widget.section = section
        widget.bubbleCount = bubbleCount
        widget.columns = columns
        // A null navigator leaves the tile clickable but doing nothing.
        widget.setOnClickListener {
            navigator?.navigate(section)
        }
        return widget
    }

    fun getWidgetByType(): BasicDashboardWidget {
        // Unknown tile types fall back to the V3 widget, the same as type 1.
        return when (c.dashboard.dashboardTileType) {
            1 -> DashboardWidgetV3()
            2 -> DashboardWidgetV4()
            else -> DashboardWidgetV3()
        }
    }
}
