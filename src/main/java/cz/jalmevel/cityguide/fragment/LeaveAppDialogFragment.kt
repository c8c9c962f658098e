package cz.jalmevel.cityguide.fragment

import android.app.Dialog
import android.net.Uri
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import cz.jalmevel.cityguide.R
import cz.jalmevel.cityguide.SchemeHandler
import cz.jalmevel.cityguide.model.SectionBrief
import cz.jalmevel.et_kutils.ChromeTabUtils
import cz.jalmevel.et_kutils.appContext
import cz.jalmevel.et_kutils.getETColor

/**
 * Asks before a page outside the app opens: confirming opens it in a Chrome tab, cancel does nothing.
 */
class LeaveAppDialogFragment : DialogFragment() {
    companion object {
        const val BUNDLE_URL = "BUNDLE_URL"

        /**
         * A null section or url leaves the page null, so confirming then opens nothing.
         */
        fun newInstance(section: SectionBrief?) = LeaveAppDialogFragment().apply {
            arguments = Bundle().apply { putString(BUNDLE_URL, section?.url) }
        }
    }

    /** The page: the url parameter of a cityguide://web link, else the (external) url itself. */
    private val page: String?
        get() = arguments?.getString(BUNDLE_URL)?.let { url ->
            Uri.parse(url).takeIf { it.scheme == SchemeHandler.SCHEME }?.let { SchemeHandler.webPage(it) } ?: url
        }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog = AlertDialog.Builder(requireActivity())
        .setTitle("Opouštíte aplikaci")
        .setMessage("Otevřít v prohlížeči stránku ${page}?")
        .setPositiveButton("Otevřít") { _, _ ->
            page?.let { ChromeTabUtils.launch(it, appContext.getETColor(R.color.primaryEtColor)) }
        }
        .setNegativeButton(R.string.cancel, null)
        .create()
}
