package cz.jalmevel.cityguide

import android.graphics.Color
import android.net.Uri
import androidx.fragment.app.Fragment
import cz.jalmevel.cityguide.fragment.DetailFragment
import cz.jalmevel.cityguide.fragment.SectionListFragment
import cz.jalmevel.cityguide.model.SectionBrief
import cz.jalmevel.et_kutils.ChromeTabUtils
import cz.jalmevel.et_kutils.etColor

/**
 * The app's own links: `cityguide://<route>`.
 */
object SchemeHandler {
    const val SCHEME = "cityguide"

    /**
     * Throws for a missing address and for anything that isn't an app link (external links).
     */
    fun parseUrl(url: String?): Uri {
        // Uri.parse accepts almost any text, so the scheme check below is what rejects foreign
        // addresses.
        val uri = Uri.parse(url ?: throw IllegalArgumentException("Chybí adresa"))
        if (uri.scheme != SCHEME) throw IllegalArgumentException("Externí odkaz: $url")
        return uri
    }

    /**
     * Routes the screens that need no content; false for the others.
     */
    fun handleSpecials(url: Uri, navigator: NavigationController): Boolean {
        when (url.host) {
            "settings" -> navigator.navigateToSettings()
            "defects" -> navigator.navigateToDefects2()
            "video" -> navigator.navigateToVideo()
            "profile" -> navigator.navigateToProfileNotVerified()
            "tutorial" -> navigator.navigateToTutorial()
            "icons" -> navigator.navigateToDebugIcon()
            // a web page without the leave dialog
            "web" -> ChromeTabUtils.launch(webPage(url) ?: return false, etColor(R.color.primaryEtColor))
            else -> return false
        }
        return true
    }

    /**
     * Only a web link that carries a page asks before leaving the app.
     */
    fun shouldShowLeaveDialog(url: Uri) = url.host == "web" && webPage(url) != null

    /** The page of `cityguide://web?url=<page>`. */
    fun webPage(url: Uri): String? = url.getQueryParameter("url")

    /**
     * The list of `cityguide://section/<guid>`, the detail of `cityguide://item/<guid>`, else null.
     */
    fun getSectionFragment(section: SectionBrief?, url: Uri): Fragment? {
        val guid = url.lastPathSegment?.toLongOrNull() ?: return null
        // A list of a section without a colour gets null. An item detail always gets a colour, the
        // default one when the section has none.
        return when (url.host) {
            "section" -> SectionListFragment.newInstance(guid, section?.title, section?.color?.let { sectionColor(section) })
            "item" -> DetailFragment.newInstance(itemGuid = guid, sectionColor = sectionColor(section))
            else -> null
        }
    }

    /** The section's colour ("#rrggbb"), the default section colour when it has none. */
    fun sectionColor(section: SectionBrief?): Int = try {
        // A null, empty or malformed value such as "#12" throws and falls back to the default
        // colour.
        Color.parseColor(section?.color)
    } catch (e: Exception) {
        etColor(R.color.defaultSectionColor)
    }
}
