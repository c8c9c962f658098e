package cz.jalmevel.cityguide.fragment

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import cz.jalmevel.cityguide.MainActivity
import cz.jalmevel.cityguide.NavigationController

open class BaseFragment : Fragment() {

    /**
     * Null when the fragment is detached or hosted outside MainActivity.
     */
    val navigator: NavigationController?
        get() = (activity as? MainActivity)?.navigator

    /**
     * Sets the toolbar, status bar and bottom bar for this screen; called whenever it resumes.
     */
    open fun prepareNavigation(activity: FragmentActivity) {}

    /**
     * MainActivity asks the current fragment first; true means the press was handled here.
     */
    open fun onBackPressed(): Boolean = false

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so coming back from another screen restores this screen's bars.
        activity?.let { prepareNavigation(it) }
    }
}
