package cz.jalmevel.cityguide

import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.Observer
import cz.jalmevel.cityguide.fragment.SettingsFragment
import cz.jalmevel.cityguide.preparator.CityguidePreparatorRepository
import cz.jalmevel.et_kutils.getETDrawable
import cz.jalmevel.et_kutils.visible

class MainActivity : AppCompatActivity() {

    lateinit var navigator: NavigationController
    private val toolbar by lazy { findViewById<Toolbar>(R.id.toolbar) }
    /**
     * Limits the import to one start per activity instance, even if the live data reports null
     * again.
     */
    private var importStarted = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        navigator = NavigationController(supportFragmentManager, R.id.container)
        toolbar.setTitleTextColor(Color.WHITE)
        toolbar.setNavigationOnClickListener { onBackPressed() }
        findViewById<View>(R.id.bottomBarHome).setOnClickListener {
            getFragmentX(R.string.dashboard_default_class)?.let { navigator.navigateToTabFragment(it) }
        }
        findViewById<View>(R.id.bottomBarSettings).setOnClickListener { navigator.navigateToTabFragment(SettingsFragment()) }
        handleBottomNavigation()

        // Only on a fresh start. After recreation the fragment manager restores the current
        // screen.
        if (savedInstanceState == null) {
            // The tutorial only on the very first start, and only when the app has pages for it.
            val prefs = getSharedPreferences("cityguide", MODE_PRIVATE)
            if (!prefs.getBoolean(PREF_TUTORIAL_SHOWN, false) && !c.onBoardingPages.isNullOrEmpty()) {
                // Marked as shown before navigating, so the tutorial appears at most once, however
                // it is left.
                prefs.edit().putBoolean(PREF_TUTORIAL_SHOWN, true).apply()
                navigator.navigateToTutorial()
            } else {
                navigator.navigateToDashboard(this)
            }
        }

        // While no content has been imported yet, the app's content address is imported once.
        val repository = CityguidePreparatorRepository()
        // Observed with this activity's lifecycle, so it stops when the activity is destroyed.
        repository.getUpdateContentUrlLiveData().observe(this, Observer { url ->
            if (url == null && !importStarted) {
                importStarted = true
                repository.getDataForUrl(c.cityguideUrl, this)
            }
        })
    }

    fun showToolbar(color: Int, title: String?, showBack: Boolean) {
        toolbar.visible(true)
        toolbar.setBackgroundColor(color)
        toolbar.title = title
        // Without the arrow the toolbar shows no navigation button. The description is read by
        // accessibility services.
        toolbar.navigationIcon = if (showBack) getETDrawable(R.drawable.abc_ic_ab_back_material, Color.WHITE) else null
        toolbar.navigationContentDescription = if (showBack) "Zpět" else null
        // The status bar takes the toolbar's colour.
        window.statusBarColor = color
    }

    fun hideToolbar() = toolbar.visible(false)

    fun hideStatusBar(hide: Boolean) {
        if (hide) {
            window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        } else {
            window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        }
    }

    /**
     * The bottom bar shows only when the app has one (c.showBottomTabBar) and the screen doesn't
     * force it hidden.
     */
    fun handleBottomNavigation(forceStayHidden: Boolean = false) {
        findViewById<View>(R.id.bottomBar).visible(c.showBottomTabBar && !forceStayHidden)
    }

    /**
     * The current fragment gets the back press first (e.g. to close its own dialog or child screen).
     */
    override fun onBackPressed() {
        // Only an explicit true consumes the press. No fragment or false falls through to the
        // default handling.
        if (navigator.getLastFragment()?.onBackPressed() == true) return
        super.onBackPressed()
    }

    companion object {
        const val PREF_TUTORIAL_SHOWN = "tutorial_shown"
    }
}
