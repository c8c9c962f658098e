package cz.jalmevel.cityguide.config

import cz.jalmevel.cityguide.model.BIG_TOOLBAR
import cz.jalmevel.cityguide.model.Dashboard
import cz.jalmevel.cityguide.model.DefaultLocation

/**
 * Settings of a city app; the app's own `$packageName.Config` overrides them and App creates it as `c`.
 */
open class Config {
    open var showBottomTabBar: Boolean = false
    /** Address of the content (database.xml) that the preparator imports. */
    open var preparatorUrl: String = ""
    /**
     * Read-only alias. Override preparatorUrl to change it.
     */
    val cityguideUrl: String get() = preparatorUrl
    open var importDebugUrls: List<String> = emptyList()
    open var iconSet = 1
    open var iconSetList: List<String> = emptyList()
    open var ticketSendUrl = ""
    open var ticketListUrl = ""
    open var surveysUrl = ""
    open var clientBaseUrl = ""
    open var departsUrl = ""
    open var defaultRootUrl = ""
    /**
     * The location 0, 0 until an app sets its own. It prefills the defect position dialog when the
     * defect has no coordinates.
     */
    open var defaultLocation = DefaultLocation(0.0, 0.0, false)
    open var dashboard = Dashboard()
    open var toolbarType = BIG_TOOLBAR
    open var toolbarSize = 0
    open var shareEnabled: Boolean = true
    open var showToolbarDefaultColor = false
    open var defectClient: String = ""
    open var hideFilterImage: Boolean = false
    open var iconBackgroundIconUrl: String? = null
    open var iconBackgroundInset: List<Int> = listOf(0)
    open var iconInset: List<Int> = listOf(0)
    open var settingsCategories: SettingsCategories = SettingsCategories(listOf("aplikace" to null, "verze" to null))
    /**
     * Null or empty means MainActivity never shows the tutorial.
     */
    open var onBoardingPages: List<OnBoardingPage>? = null
    open var useLeaveAppDialog: Boolean = true
    open var useOldMapComponent: Boolean = false
}

/** One page of the tutorial shown on the first start. */
class OnBoardingPage(
    val imageUrl: String? = null,
    val title: String? = null,
    val text: String? = null,
    val notification: Boolean = false
)

/** Settings screen categories in their order, each with its values (an absent map is empty). */
class SettingsCategories(list: List<Pair<String, Map<String, String>?>>) {
    /**
     * Null maps become empty ones, so readers need no null check. The order of the list is kept.
     */
    val map: List<Pair<String, Map<String, String>>> = list.map { it.first to (it.second ?: emptyMap()) }
}
