/*
 * Drives every screen change of the app inside one fragment container. Link navigation goes
 * through navigate(section): SchemeHandler parses the URL, and the result is one of four paths: a
 * leave-app dialog, special handling, an external Chrome tab, or a section fragment that replaces
 * the container content with a back-stack entry. Several direct helpers push specific screens, and
 * most of them skip the push when a fragment of the same class is already shown. Tab and tutorial
 * screens clear the stack first. Dialogs are looked up by tag, so a repeated call while one is
 * visible does nothing. Top-level helpers build fragments by reflection from class names.
 */
package cz.jalmevel.cityguide

import android.content.Context
import android.os.Build
import android.os.Bundle

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager

import com.onesignal.OneSignal

import cz.jalmevel.cityguide.fragment.BaseFragment
import cz.jalmevel.cityguide.fragment.BookingFragment
import cz.jalmevel.cityguide.fragment.DebugIconFragment
import cz.jalmevel.cityguide.fragment.DefectsFragment
import cz.jalmevel.cityguide.fragment.DetailFragment
import cz.jalmevel.cityguide.fragment.ErrorFragment
import cz.jalmevel.cityguide.fragment.IRefreshDelegate
import cz.jalmevel.cityguide.fragment.LeaveAppDialogFragment
import cz.jalmevel.cityguide.fragment.ListFragmentSimpleMHD
import cz.jalmevel.cityguide.fragment.ProfileFragmentEmailNotVerified
import cz.jalmevel.cityguide.fragment.RatingDialogFragment
import cz.jalmevel.cityguide.fragment.SectionMapFragment
import cz.jalmevel.cityguide.fragment.SectionMapFragmentOld
import cz.jalmevel.cityguide.fragment.SettingsFragment
import cz.jalmevel.cityguide.fragment.SurveyDetailFragment
import cz.jalmevel.cityguide.fragment.VideoFragment
import cz.jalmevel.cityguide.fragment.tutorial.TutorialTabFragment
import cz.jalmevel.cityguide.model.ItemFull
import cz.jalmevel.cityguide.model.SectionBrief
import cz.jalmevel.cityguide.utils.Platform
import cz.jalmevel.et_kutils.appContext
import cz.jalmevel.et_kutils.etColor
import cz.jalmevel.et_kutils.getETColor
import cz.jalmevel.et_kutils.ChromeTabUtils
import cz.jalmevel.et_kutils.defects.Defect
import cz.jalmevel.et_kutils.fragments.DevDialogFragment
import cz.jalmevel.et_kutils.fragments.IDevModeDelegate
import cz.jalmevel.et_kutils.widgetBase.widgets.MyDynamicWidget
import cz.jalmevel.et_kutils.widgetBase.widgets.MyNoIdDynamicWidget
import cz.jalmevel.et_kutils.widgetBase.widgets.TextWidget

/**
 * Manages navigation in stack of fragments in provided [containerId] view id
 */
class NavigationController(fragmentManager: FragmentManager, containerId: Int) : FragmentNavigator(containerId, fragmentManager) {

    /**
     * Navigates to given url.
     * @param url url which is navigated to
     */
    fun navigate(url: String?) {
        // Wraps a bare URL in a SectionBrief so that plain links follow the same parsing, dialog
        // and fragment rules as section links.
        val section = SectionBrief().apply {
            this.url = url
        }
        // withLeaveDialog is omitted here, so the default parameter value decides whether the
        // leave-app dialog can appear.
        navigate(section)
    }

    /**
     * A null section, or a section whose url is null, still reaches parseUrl. If parsing throws,
     * nothing is opened, because the fallback only runs when a url string exists.
     */
    fun navigate(section: SectionBrief?, withLeaveDialog: Boolean = c.useLeaveAppDialog) {
        // A URL that SchemeHandler cannot parse is treated as external and leaves the app instead
        // of opening a fragment.
        val url = try {
            SchemeHandler.parseUrl(section?.url)
        } catch (e: Exception) {
            section?.url?.let { str ->
                if (withLeaveDialog) {
                    // The dialog receives the whole section, not only the string, so it has the
                    // data it needs to continue the navigation later.
                    navigateWithLeaveAppDialog(section)
                } else {
                    // Opens the link in a Chrome custom tab tinted with the app's primary colour.
                    ChromeTabUtils.launch(str, appContext.getETColor(R.color.primaryEtColor))
                }
            }
            // Stops here so an unparsed URL never falls through to the fragment transaction below.
            return
        }

        // The dialog is shown only when the caller allows it and SchemeHandler also asks for it
        // for this parsed URL.
        if (withLeaveDialog && SchemeHandler.shouldShowLeaveDialog(url)) {
            // If handleSpecials returns true, it has already dealt with the URL and no fragment is
            // pushed. Otherwise, no transaction is committed while the container holds a fragment
            // whose class is exactly Fragment (not a subclass).
            navigateWithLeaveAppDialog(section)
        } else if (!SchemeHandler.handleSpecials(url, this)) {
            (if (fragmentManager.findFragmentById(containerId)?.javaClass == Fragment::class.java) null else fragmentManager)?.let { manager ->
                manager.beginTransaction().apply {
                    // When getSectionFragment returns null, the transaction is started but never
                    // committed, so the screen stays unchanged.
                    SchemeHandler.getSectionFragment(section, url)?.let { fragment ->
                        replace(containerId, fragment)
                        // The null back-stack name lets the Back button return to the previous
                        // screen.
                        addToBackStack(null)
                        this.commit()
                    }
                }
            }
        }
    }

    /**
     * The dashboard class comes from a string resource, so the dashboard can be swapped without
     * changing this code. If that class cannot be created, ErrorFragment is shown instead.
     */
    fun navigateToDashboard(context: Context = appContext) {
        val dashboardFragment = context.getFragmentX(R.string.dashboard_default_class)?.apply {
            arguments = Bundle().apply {
                // Tells the dashboard's toolbar to hide the back arrow, because the dashboard is
                // the root screen.
                putBoolean(TOOLBAR_DONT_SHOW_BACK, true)
            }
        } ?: ErrorFragment.newInstance()

        // No back-stack entry is added, so the dashboard replaces whatever is shown. The
        // "Dashboard" tag is what isDashboardAdded looks for.
        fragmentManager.beginTransaction().apply {
            replace(containerId, dashboardFragment, "Dashboard")
            // Runs synchronously and does not throw after state has been saved, so
            // isDashboardAdded sees the result as soon as this returns.
            commitNowAllowingStateLoss()
        }
    }

    /**
     * Comparing classes means tapping the tab that is already open does nothing. A different tab
     * first empties the back stack, so Back does not walk through earlier tabs.
     */
    fun navigateToTabFragment(fragment: Fragment) {
        if (fragmentManager.findFragmentById(containerId)?.javaClass != fragment.javaClass) {
            clearStack(fragmentManager)
            fragmentManager.beginTransaction().apply {
                replace(containerId, fragment)
                commit()
            }
        }
    }

    /**
     * The class guard keeps repeated taps from stacking identical screens. The helpers down to
     * navigateToBookings repeat this pattern with their own fragment class.
     */
    fun navigateToDefects2() {
        (if (fragmentManager.findFragmentById(containerId)?.javaClass == DefectsFragment::class.java) null else fragmentManager)?.let { manager ->
            manager.beginTransaction().apply {
                replace(containerId, DefectsFragment())
                addToBackStack(null)
                commit()
            }
        }
    }

    /**
     * The guard compares only the class, so this does nothing while any DefectsFragment is shown,
     * including one showing a different defect.
     */
    fun navigateToDefect2(defect: Defect) {
        (if (fragmentManager.findFragmentById(containerId)?.javaClass == DefectsFragment::class.java) null else fragmentManager)?.let { manager ->
            manager.beginTransaction().apply {
                replace(containerId, DefectsFragment.newInstance(defect))
                addToBackStack(null)
                commit()
            }
        }
    }

    fun navigateToSettings() {
        (if (fragmentManager.findFragmentById(containerId)?.javaClass == SettingsFragment::class.java) null else fragmentManager)?.let { manager ->
            manager.beginTransaction().apply {
                replace(containerId, SettingsFragment())
                addToBackStack(null)
                commit()
            }
        }
    }

    fun navigateToVideo() {
        (if (fragmentManager.findFragmentById(containerId)?.javaClass == VideoFragment::class.java) null else fragmentManager)?.let { manager ->
            manager.beginTransaction().apply {
                replace(containerId, VideoFragment())
                addToBackStack(null)
                commit()
            }
        }
    }


    fun navigateToProfileNotVerified() {
        (if (fragmentManager.findFragmentById(containerId)?.javaClass == ProfileFragmentEmailNotVerified::class.java) null else fragmentManager)?.let { manager ->
            manager.beginTransaction().apply {
                replace(containerId, ProfileFragmentEmailNotVerified())
                addToBackStack(null)
                commit()
            }
        }
    }

    fun navigateToDebugIcon() {
        (if (fragmentManager.findFragmentById(containerId)?.javaClass == DebugIconFragment::class.java) null else fragmentManager)?.let { manager ->
            manager.beginTransaction().apply {
                replace(containerId, DebugIconFragment())
                addToBackStack(null)
                commit()
            }
        }
    }

    /**
     * The ItemFull is passed to the fragment factory, which decides how the item travels to the
     * fragment.
     */
    fun navigateToDeparts(item: ItemFull) {
        (if (fragmentManager.findFragmentById(containerId)?.javaClass == ListFragmentSimpleMHD::class.java) null else fragmentManager)?.let { manager ->
            manager.beginTransaction().apply {
                replace(containerId, ListFragmentSimpleMHD.newInstance(item))
                addToBackStack(null)
                commit()
            }
        }
    }

    fun navigateToBookings(item: ItemFull) {
        (if (fragmentManager.findFragmentById(containerId)?.javaClass == BookingFragment::class.java) null else fragmentManager)?.let { manager ->
            manager.beginTransaction().apply {
                replace(containerId, BookingFragment.newInstance(item))

                addToBackStack(null)
                commit()
            }
        }
    }

    /**
     * All parameters are nullable except sectionTitle, so callers can pass either full items or
     * only their guids. The component used depends on the useOldMapComponent flag.
     */
    fun navigateToSectionMapFragment(
        items: ArrayList<ItemFull>? = null,
        itemGuids: ArrayList<Long>? = null,
        sectionTitle: String,
        sectionColor: Int? = null,
        path: String? = null
    ) {
        val mapFragment = if (c.useOldMapComponent) {
            SectionMapFragmentOld.newInstance(items, itemGuids, sectionTitle, sectionColor, path = path)
        } else {
            SectionMapFragment.newInstance(items, itemGuids, sectionTitle = sectionTitle, sectionColor = sectionColor, path = path)
        }

        // commitAllowingStateLoss lets this run after the activity has saved its state without
        // throwing, although the change can be lost if the state is later restored. There is no
        // same-class guard, so repeated calls stack map screens.
        fragmentManager.beginTransaction()
            .addToBackStack(null)
            .replace(R.id.container, mapFragment, "SectionMapFragment")
            .commitAllowingStateLoss()
    }

    /**
     * The survey screen is always tinted with the app's primary colour and is tagged
     * "SurveyDetailFragment".
     */
    fun navigateToSurveyDetailPribram(guid: Long) {
        fragmentManager.beginTransaction()
            .addToBackStack(null)
            .replace(R.id.container, SurveyDetailFragment.newInstance(guid, appContext.getETColor(R.color.primaryEtColor)), "SurveyDetailFragment")
            .commitAllowingStateLoss()
    }

    fun navigateToDetail(
        item: ItemFull? = null,
        itemGuid: Long? = null,
        sectionColor: Int? = null,
        sharable: Boolean? = null
    ) {
        // A missing sectionColor falls back to the default section colour, so the detail screen
        // always receives a colour.
        fragmentManager.beginTransaction()
            .addToBackStack(null)
            .replace(
                R.id.container,
                DetailFragment.newInstance(item, itemGuid, sectionColor ?: etColor(R.color.defaultSectionColor), sharable),
                "DetailFragment"
            )
            .commitAllowingStateLoss()
    }

    /**
     * Returns null when the container is empty or its fragment is not a BaseFragment.
     */
    fun getLastFragment() = fragmentManager.findFragmentById(R.id.container) as? BaseFragment

    fun navigateWithLeaveAppDialog(section: SectionBrief?) {
        fragmentManager.also {
            // The tag check stops a second dialog from stacking on top of a visible one when the
            // user taps quickly. show(transaction, tag) adds and commits the dialog itself.
            if (it.findFragmentByTag("leave_dialog") == null) {
                LeaveAppDialogFragment.newInstance(section).show(it.beginTransaction(), "leave_dialog")
            }
        }
    }


    fun navigateToRatingDialogFragment(etguid: String, iRefreshDelegate: IRefreshDelegate) {
        fragmentManager.also { fragmentM ->
            fragmentM.beginTransaction().let {
                // This return exits the whole method, so no second rating dialog is shown while
                // one with this tag exists.
                fragmentM.findFragmentByTag("rating_dialog")?.let {
                    return
                }
                // The delegate is handed to the dialog so that the screen that opened it can be
                // refreshed.
                RatingDialogFragment.newInstance(etguid, iRefreshDelegate).show(it, "rating_dialog")
            }
        }
    }

    fun navigateToDevDialogFragment(iDevModeDelegate: IDevModeDelegate, importerVersion: String, importerUrl: String) {
        fragmentManager.also { fragmentM ->
            fragmentM.beginTransaction().let {
                // This return leaves the method when a dialog tagged "debug_dialog" is already
                // present.
                fragmentM.findFragmentByTag("debug_dialog")?.let {
                    return
                }

                // Collects app version, SDK level, device model, hardware and importer database
                // version into plain text.
                val info = "Verze: ${Platform.getAppVersionName()} (${Platform.getAppVersionCode()})" +
                        "\nAndroid SDK: ${Build.VERSION.SDK_INT}" +
                        "\nModel: ${Build.MODEL}" +
                        "\nHardware: ${Build.HARDWARE}" +
                        "\nRoom DB: 30" +
                        "\nImporter DB: ${importerVersion}"
                // The OneSignal user id is added only to this copy, which is passed as the
                // dialog's second argument. The widget below shows the text without it.
                val infoWithUser = info +
                        "\nOneSignalUserId: ${OneSignal.getPermissionSubscriptionState().subscriptionStatus.userId}"

                // Each widget list holds one TextWidget with zero padding on every side. The first
                // list shows the device info and the second shows the importer URL.
                DevDialogFragment.newInstance(
                    "Info", infoWithUser,
                    iDevModeDelegate,
                    arrayListOf<MyNoIdDynamicWidget<MyDynamicWidget.DynamicViewHolder>>(TextWidget().apply {
                        text = info
                        paddingTopPx = 0
                        paddingBottomPx = 0
                        paddingLeftPx = 0
                        paddingRightPx = 0
                    }),
                    arrayListOf<MyNoIdDynamicWidget<MyDynamicWidget.DynamicViewHolder>>(TextWidget().apply {
                        text = "Importer URL: $importerUrl"
                        paddingTopPx = 0
                        paddingBottomPx = 0
                        paddingLeftPx = 0
                        paddingRightPx = 0
                    })
                )
                    .show(it, "debug_dialog")
            }
        }
    }

    /**
     * True once navigateToDashboard has committed the fragment tagged "Dashboard".
     */
    fun isDashboardAdded() = fragmentManager.findFragmentByTag("Dashboard") != null

    /**
     * Does nothing if the tutorial is already shown. Otherwise the replace runs on what clearStack
     * returns, and nothing happens when that is null.
     */
    fun navigateToTutorial() {
        (if (fragmentManager.findFragmentById(containerId)?.javaClass == TutorialTabFragment::class.java) null else fragmentManager)?.let { manager ->
            clearStack(manager)?.apply {
                beginTransaction().apply {
                    // Creating the fragment by reflection requires TutorialTabFragment to have a
                    // public no-argument constructor, or newInstance throws.
                    replace(containerId, TutorialTabFragment::class.java.newInstance())
                    commit()
                }
            }
        }
    }
}

/**
 * Instantiates the fragment whose class name is stored in the given string resource,
 * returns null when it can't be created.
 */
fun Context.getFragmentX(fragmentClassNameRes: Int, argsBundle: Bundle? = null): Fragment? {
    // The resource must hold a fully qualified class name, because Class.forName resolves it.
    val className = getString(fragmentClassNameRes)
    // Any failure gives null: an unknown class, no public no-argument constructor, a constructor
    // that throws, or a class that is not a Fragment (through the safe cast).
    return try {
        (Class.forName(className).getConstructor().newInstance() as? Fragment?)?.apply {
            argsBundle?.let { args -> arguments = args }
        }
    } catch (e: Exception) {
        null
    }
}

/**
 * Same reflective creation, but the caller picks the expected type T. A class that is not a T
 * gives null instead of a ClassCastException.
 */
private inline fun <reified T : Fragment> Context.getFragment(fragmentClassNameRes: Int, argsBundle: Bundle? = null): T? {
    val className = getString(fragmentClassNameRes)
    return try {
        (Class.forName(className).getConstructor().newInstance() as? T?)?.apply {
            argsBundle?.let { args -> arguments = args }
        }
    } catch (e: Exception) {
        null
    }
}

/**
 * Takes the class name directly instead of a string resource id. It uses the same no-argument
 * constructor rule and returns null on any failure.
 */
private inline fun <reified T : Fragment> Context.getFragment(fragmentClassName: String, argsBundle: Bundle? = null): T? {
    return try {
        (Class.forName(fragmentClassName).getConstructor().newInstance() as? T?)?.apply {
            argsBundle?.let { args -> arguments = args }
        }
    } catch (e: Exception) {
        null
    }
}
