/*
 * Overrides the shared base configuration with this app's values. The endpoint URLs are built by
 * string templates from the three base URL fields, so editing a base changes every URL derived
 * from it. The remaining overrides set the toolbar, icons, dashboard, settings and onboarding.
 */
package cz.brarivel.app

import cz.jalmevel.cityguide.config.OnBoardingPage
import cz.jalmevel.cityguide.config.SettingsCategories
import cz.jalmevel.cityguide.model.Dashboard
import cz.jalmevel.cityguide.model.DefaultLocation
import cz.jalmevel.et_kutils.dp

class Config : cz.jalmevel.cityguide.config.Config() {

    val dataBaseUrl = "https://content.example/data/city"
    val servicesBaseUrl = "https://content.example/services/city"
    val zavadyBaseUrl = "https://tickets.example/services/city"

    override var showBottomTabBar: Boolean = false

    /**
     * The first entry of importDebugUrls repeats this same path, so changing one leaves the other
     * unchanged unless both are edited.
     */
    override var preparatorUrl: String = "$dataBaseUrl/output/current/cs/database.xml"

    override var iconSet = 2
    override var iconSetList = listOf("thoseg", "00", "2", "1")

    override var ticketSendUrl = "$zavadyBaseUrl/send_report"
    override var ticketListUrl = "$zavadyBaseUrl/my_defects"

    override var surveysUrl = "$servicesBaseUrl/surveys"
    /**
     * Unlike the other service URLs, this base keeps its trailing slash.
     */
    override var clientBaseUrl = "$servicesBaseUrl/"

    override var departsUrl = "$servicesBaseUrl/bus_departures"

    /**
     * Lists the debug import sources: the current database path, its counterpart under the test
     * folder, and a repository file.
     */
    override var importDebugUrls: List<String> = listOf(
        "$dataBaseUrl/output/current/cs/database.xml",
        "$dataBaseUrl/test/output/current/cs/database.xml",
        "https://gitlab.com/example-team/playground/raw/master/city/database.xml"
    )

    override var defaultRootUrl = "https://www.city.example/"

    /**
     * The two doubles set the default position, and the third argument is passed as false.
     */
    override var defaultLocation = DefaultLocation(50.766165, 15.05387, false)

    override var dashboard = Dashboard(columns = 2)

    override var toolbarType = 2
    override var toolbarSize = 160.dp

    override var shareEnabled : Boolean = false

    override var showToolbarDefaultColor = true

    override var defectClient : String = "brarivel"

    override var hideFilterImage : Boolean = true

    override var iconBackgroundIconUrl: String? = "assets://square?tint=dc453a"
    override var iconBackgroundInset: List<Int> = listOf(2.dp)
    override var iconInset: List<Int> = listOf(12.dp)

    /**
     * Every category name is paired with null as its second value.
     */
    override var settingsCategories: SettingsCategories = SettingsCategories(
        listOf(
            "aplikace" to null,
            "debug" to null,
            "verze" to null
        )
    )


    override var onBoardingPages: List<OnBoardingPage>? = listOf(
        OnBoardingPage(
            imageUrl = "assets://welcome"
        )
    )
}
