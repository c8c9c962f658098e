package cz.jalmevel.cityguide.fragment

import android.app.Dialog
import android.os.Bundle
import android.widget.RatingBar
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import cz.jalmevel.cityguide.R
import cz.jalmevel.cityguide.c
import cz.jalmevel.et_kutils.appContext
import org.json.JSONObject

/**
 * Rates the content etguid with stars: they are posted under c.clientBaseUrl, then the opener
 * refreshes. No star chosen posts nothing.
 */
class RatingDialogFragment : DialogFragment() {
    companion object {
        const val BUNDLE_ETGUID = "BUNDLE_ETGUID"

        fun newInstance(etguid: String, iRefreshDelegate: IRefreshDelegate) = RatingDialogFragment().apply {
            arguments = Bundle().apply { putString(BUNDLE_ETGUID, etguid) }
            delegate = iRefreshDelegate
        }
    }

    // Not kept when the dialog is recreated: the screen that opened it is recreated as well.
    private var delegate: IRefreshDelegate? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val view = requireActivity().layoutInflater.inflate(R.layout.dialog_rating, null)
        return AlertDialog.Builder(requireActivity())
            .setTitle("Hodnocení")
            .setView(view)
            .setPositiveButton("Odeslat") { _, _ ->
                val delegate = delegate
                // toInt drops fractions, so 3.5 stars posts 3 and half a star counts as none.
                val stars = view.findViewById<RatingBar>(R.id.ratingBar).rating.toInt()
                if (stars == 0) {
                    Toast.makeText(appContext, "Vyberte počet hvězdiček.", Toast.LENGTH_SHORT).show()
                    // This only leaves the click handler; the dialog still closes, with the toast
                    // shown.
                    return@setPositiveButton
                }
                // E.g. {"etguid":"abc","stars":4}. A missing etguid argument leaves the key out,
                // since JSONObject.put with null removes it.
                val body = JSONObject().put("etguid", arguments?.getString(BUNDLE_ETGUID)).put("stars", stars)
                // Any non-null answer counts as success, an empty body too.
                loadText("${c.clientBaseUrl}rating", body.toString()) { answer ->
                    if (answer == null) Toast.makeText(appContext, "Hodnocení se nepodařilo odeslat.", Toast.LENGTH_SHORT).show()
                    else delegate?.refresh()
                }
            }
            .setNegativeButton(R.string.cancel, null)
            .create()
    }
}
