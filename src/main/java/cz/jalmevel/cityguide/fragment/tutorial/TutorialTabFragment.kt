/*
 * Shows the onboarding pages in a ViewPager, with a next/done button and a skip link. The pages
 * are built once, lazily, from c.onBoardingPages. If none are configured, the pager is empty and
 * the button reads "Hotovo". Both the button on the last page and skip navigate to the dashboard.
 * prepareNavigation hides the toolbar, the status bar and the bottom navigation for this screen.
 */
package cz.jalmevel.cityguide.fragment.tutorial

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.viewpager.widget.ViewPager
import cz.jalmevel.cityguide.MainActivity
import cz.jalmevel.cityguide.R
import cz.jalmevel.cityguide.c
import cz.jalmevel.cityguide.fragment.BaseFragment

/**
 * The tutorial: a page for each of c.onBoardingPages; the last page's button goes to the dashboard.
 */
class TutorialTabFragment : BaseFragment() {

    /**
     * lazy gives the adapter the same fragment instances on every getItem call.
     */
    private val pages by lazy {
        c.onBoardingPages.orEmpty().map { TutorialFragment.newInstance(it.title, it.text, it.imageUrl, it.notification) }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_tutorial_tab, container, false)
        val pager = view.findViewById<ViewPager>(R.id.tutorialPager)
        val next = view.findViewById<TextView>(R.id.tutorialNext)
        pager.adapter = object : FragmentStatePagerAdapter(childFragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            override fun getCount() = pages.size
            override fun getItem(position: Int) = pages[position]
        }
        // With no pages, size - 1 is -1, so page 0 already counts as the last.
        fun isLast() = pager.currentItem >= pages.size - 1
        fun updateButton() { next.text = if (isLast()) "Hotovo" else "Další" }
        pager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) = updateButton()
        })
        next.setOnClickListener {
            // On any other page the button moves one page forward, which fires onPageSelected and
            // updates the label.
            if (isLast()) navigator?.navigateToDashboard(requireContext()) else pager.currentItem++
        }
        view.findViewById<View>(R.id.tutorialSkip).setOnClickListener { navigator?.navigateToDashboard(requireContext()) }
        // Sets the label for the first page, since onPageSelected is not called for it.
        updateButton()
        return view
    }

    override fun prepareNavigation(activity: FragmentActivity) {
        (activity as? MainActivity)?.apply {
            hideToolbar()
            hideStatusBar(true)
            handleBottomNavigation(forceStayHidden = true)
        }
    }
}
