/*
 * Builds the settings screen as a list of widgets whose sections come from c.settingsCategories.
 * The list is rebuilt each time the update-address LiveData from CityguidePreparatorRepository
 * emits. prepareNavigation sets sectionTitle and sectionColor, and showData assembles a fresh
 * MyDynamicWidgetListModel and passes it to w.adapter. Several click handlers share one sequence:
 * show the loading state, call App.database.clearAllTables(), have a new
 * CityguidePreparatorRepository fetch or import data, and hide the loading state in its callback.
 * The Debug section is added only when DevPrefs.isDevOrDebug() is true.
 */
package cz.jalmevel.cityguide.fragment

import android.app.ActivityManager
import android.content.Context
import android.os.Build
import android.util.Log
import android.view.MenuItem
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.PopupMenu
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.FragmentActivity
import cz.jalmevel.cityguide.App
import cz.jalmevel.cityguide.MainActivity
import cz.jalmevel.cityguide.R
import cz.jalmevel.cityguide.c
import cz.jalmevel.cityguide.preparator.CityguidePreparatorRepository
import cz.jalmevel.cityguide.utils.NotificationUtils
import cz.jalmevel.cityguide.widget.W
import cz.jalmevel.et_kutils.DevPrefs
import cz.jalmevel.et_kutils.appContext
import cz.jalmevel.et_kutils.getDp
import cz.jalmevel.et_kutils.getETColor
import cz.jalmevel.et_kutils.showOkDialog
import cz.jalmevel.et_kutils.widgetBase.widgets.SpaceWidget
import cz.jalmevel.widget.dynamics.MyDynamicWidgetListModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * Relies on members inherited from SectionWidgetFragment: showLoading, hideLoading, navigator, w,
 * sectionTitle and sectionColor.
 */
class SettingsFragment : SectionWidgetFragment() {

    /**
     * Sets the title and color before passing them to the toolbar. Because of the as? casts, each
     * MainActivity call is skipped silently when the host is a different FragmentActivity.
     * sectionColor also colors the notification section later.
     */
    override fun prepareNavigation(activity: FragmentActivity) {
        sectionTitle = "Nastavení"
        sectionColor = appContext.getETColor(R.color.primaryEtColor)
        (activity as? MainActivity)?.showToolbar(sectionColor, sectionTitle, true)
        (activity as? MainActivity)?.hideStatusBar(false)
        (activity as? MainActivity)?.handleBottomNavigation(forceStayHidden = true)
    }

    /**
     * The fragment is the lifecycle owner, so the observer is removed when the fragment is
     * destroyed. Each emitted value, which may be null, discards the previous list and builds a
     * new one from scratch.
     */
    override fun showData() {
        CityguidePreparatorRepository().getUpdateContentUrlLiveData()
            .observe(this, androidx.lifecycle.Observer { preparatorUpdateUrl ->
        val model = MyDynamicWidgetListModel()
        // Sections are added in whatever order this map iterates, and keys not matched below add
        // nothing. Only the debug and version sections receive the emitted address.
        for ((key, value) in c.settingsCategories.map) {
            when (key) {
                "notifikace" -> addNotifications(model, value)
                "debug" -> addDebugButton(model, preparatorUpdateUrl)
                "verze" -> addVersion(model, preparatorUpdateUrl)
                "notifikace_pisek" -> addNotificationsPisek(model, value)
                "cleandb" -> addCleanDbButton(model)
                "aplikace" -> addApplication(model)
            }
        }
        // If the adapter is null, the model built here is dropped and nothing changes until the
        // next emission.
        w.adapter?.updateData(model)
            })
    }

    private fun addNotificationsPisek(model: MyDynamicWidgetListModel, value: Map<String, String>) {
    }

    /**
     * Adds nothing while the fragment is detached, because activity is null then. Otherwise
     * NotificationUtils builds the section with the current sectionColor.
     */
    private fun addNotifications(model: MyDynamicWidgetListModel, value: Map<String, String>) {
        activity?.let {
            NotificationUtils.addNotifications(model, value, it, sectionColor)
        }

    }

    /**
     * The version widget is added only when an address was emitted and W.versionWidget returns
     * non-null. A null at either step leaves it out.
     */
    private fun addVersion(
        contentList: MyDynamicWidgetListModel,
        preparatorUpdateUrl: String?
    ) {
        preparatorUpdateUrl?.let {
            W.versionWidget(preparatorUpdateUrl)?.let {
                it.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(view: View) {
                        // Clears every table before refetching from the emitted address, so the
                        // old content is gone even if the fetch fails. The loading state is hidden
                        // when the callback runs, and both of its arguments are ignored.
                        GlobalScope.launch(Dispatchers.Main) {
                            this@SettingsFragment.showLoading()
                            App.database.clearAllTables()
                            GlobalScope.launch(Dispatchers.Main) {
                                // activity!! requires the fragment to still be attached when this
                                // inner coroutine runs.
                                CityguidePreparatorRepository()
                                    .getDataForUrl(
                                        preparatorUpdateUrl,
                                        activity!!
                                    ) { _, _ -> hideLoading() }
                            }
                        }
                    }
                })
                contentList.add(it)
            }
        }
    }

    /**
     * Adds a heading, a refresh button that reloads from c.cityguideUrl, and a spacer. The heading
     * is skipped if W.baseTextWidget returns null, but the button and spacer are always added.
     */
    private fun addApplication(contentList: MyDynamicWidgetListModel) {
        W.baseTextWidget("Aplikace")?.also {
            it.textSizePx = getDp(18f)
            contentList.add(it)
        }

        contentList.add(W.roundedButton("Aktualizovat", object : View.OnClickListener {
            override fun onClick(view: View) {
                GlobalScope.launch(Dispatchers.Main) {
                    this@SettingsFragment.showLoading()
                    App.database.clearAllTables()
                    GlobalScope.launch(Dispatchers.Main) {
                        // The error callback switches back to the main dispatcher before touching
                        // the UI. Success requires both a null code and a null or blank message.
                        // For example, (null, "") shows the toast, while (null, "timeout") only
                        // hides the loading state.
                        CityguidePreparatorRepository()
                            .getDataForUrl(
                                c.cityguideUrl,
                                activity!!,
                                { error_code, error_message ->
                                    GlobalScope.launch(Dispatchers.Main) {
                                        hideLoading()
                                        if (error_code == null && error_message.isNullOrBlank()) {
                                            val toast = Toast.makeText(appContext, "Data v aplikaci jsou nyní aktuální.", Toast.LENGTH_SHORT)
                                            toast.show()
                                        }
                                    }
                                }
                            )
                    }
                }
            }
        }))
        contentList.add(SpaceWidget().also {
            it.heightPx = getDp(10)
        }
        )
    }

    /**
     * Loading is shown synchronously on the tap, then the tables are cleared in a coroutine and
     * loading is hidden. No refetch follows.
     */
    private fun addCleanDbButton(model: MyDynamicWidgetListModel) {
        model.add(W.roundedButton("Vymazat DB", object : View.OnClickListener {
            override fun onClick(view: View) {
                showLoading()
                GlobalScope.launch(Dispatchers.Main) {
                    App.database.clearAllTables()
                    hideLoading()
                }
            }
        }))
    }

    private fun addDebugButton(
        model: MyDynamicWidgetListModel,
        preparatorUpdateUrl: String?
    ) {
        // Returns before adding anything, so the whole Debug section is absent outside dev or
        // debug mode.
        if (!DevPrefs.isDevOrDebug())
            return

        W.baseTextWidget("Debug")?.also {
            it.textSizePx = getDp(18f)
            model.add(it)
        }


        // clearApplicationUserData requires KITKAT or later, and the same check is repeated inside
        // the listener. The as? cast makes the call a no-op if the service is not an
        // ActivityManager.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            model.add(W.roundedButton("Vymazat data aplikace", object : View.OnClickListener {
                override fun onClick(view: View) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        Log.w("Settings", "Clear data")
                        (appContext.getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager)?.clearApplicationUserData()

                    }
                }
            }))
        }

        // Checked when the list is built: the button appears only if debug addresses exist and the
        // fragment is attached at that moment.
        if (c.importDebugUrls.isNotEmpty() && activity != null) {
            model.add(W.roundedButton("Importovat XML", object : View.OnClickListener {
                override fun onClick(view: View) {
                    val popupMenu = PopupMenu(activity!!, view)
                    // Without braces, the for loop covers only the menu.add line. The version
                    // check below therefore runs once and adds a single "Jiný..." entry after all
                    // the listed addresses.
                    for (item in c.importDebugUrls)
                        popupMenu.menu.add(item)


                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.CUPCAKE) {
                            popupMenu.menu.add("Jiný...")
                        }


                    popupMenu.setOnMenuItemClickListener(object :
                        PopupMenu.OnMenuItemClickListener {
                        override fun onMenuItemClick(item: MenuItem?): Boolean {
                            // Entries are told apart by title. A listed address whose text is
                            // exactly "Jiný..." would open the dialog instead of being imported.
                            if (item?.title == "Jiný...") {
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                                    // The entered address is imported like a listed one.
                                    showEditDialog { onMenuItemClick(popupMenu.menu.add(it)) }
                                }
                            } else {
                                // Any other title is used as the address. Loading is shown, all
                                // tables are cleared, a toast names the address, and
                                // importCustomUrl runs. The trailing empty lambda does nothing
                                // here.
                                item?.title?.toString()?.let {
                                    this@SettingsFragment.showLoading()
                                    GlobalScope.launch(Dispatchers.Main) {
                                        App.database.clearAllTables()
                                        GlobalScope.launch(Dispatchers.Main) {
                                            val toast = Toast.makeText(
                                                appContext,
                                                "Importuji " + it,
                                                Toast.LENGTH_SHORT
                                            )
                                            toast.show()
                                            CityguidePreparatorRepository()
                                                .importCustomUrl(it, activity!!,
                                                    { error_code, error_message ->
                                                        hideLoading()
                                                        // An error is a non-null code or a non-blank
                                                        // message. Both are concatenated into the dialog, so
                                                        // a null code appears as text: a null code with
                                                        // message "bad tag" gives the title "XML Error
                                                        // null".
                                                        if(error_code !=null || (error_message?.isNotBlank() == true))
                                                            activity?.let { it.showOkDialog("XML Error "+error_code, ""+error_message) }
                                                        else
                                                        {
                                                            val toast = Toast.makeText(appContext, "XML byl úspěšně naimportován.", Toast.LENGTH_SHORT)
                                                            toast.show()
                                                        }
                                                    },
                                                    { }
                                                )
                                        }
                                    }
                                }
                            }
                            // Returns true for every item, including "Jiný...", which marks each
                            // click as handled.
                            return true
                        }

                    })
                    popupMenu.show()
                }
            }))
        }
        // Unlike the other refresh paths, this one does not clear tables first. It imports from
        // the emitted update address, not from c.cityguideUrl, and reports errors with the same
        // rule and dialog as the XML import.
        model.add(W.roundedButton("Aktualizovat z testu", object : View.OnClickListener {
            override fun onClick(view: View) {
                GlobalScope.launch(Dispatchers.Main) {
                    this@SettingsFragment.showLoading()
                    GlobalScope.launch(Dispatchers.Main) {
                        val toast =
                            Toast.makeText(
                                appContext,
                                "Updatuji z " + preparatorUpdateUrl,
                                Toast.LENGTH_SHORT
                            )
                        toast.show()
                        CityguidePreparatorRepository()
                            .importCustomUrl(preparatorUpdateUrl, activity!!,
                                { error_code, error_message ->
                                    hideLoading()
                                    if(error_code !=null || (error_message?.isNotBlank() == true))
                                        activity?.let { it.showOkDialog("XML Error "+error_code, ""+error_message) }
                                    else
                                    {
                                        val toast = Toast.makeText(appContext, "XML byl úspěšně updatován.", Toast.LENGTH_SHORT)
                                        toast.show()
                                    }
                                },
                                { }
                            )
                    }
                }
            }
        }))
        // Both navigation buttons go through the nullable navigator, so a tap does nothing while
        // it is null.
        model.add(W.roundedButton("Prohlédnout ikony", object : View.OnClickListener {
            override fun onClick(view: View) {
                navigator?.navigateToDebugIcon()
            }
        }))
        model.add(W.roundedButton("Zobrazit intro", object : View.OnClickListener {
            override fun onClick(view: View) {
                navigator?.navigateToTutorial()
            }
        }))
    }

    /**
     * The dialog is prefilled with c.preparatorUrl. On OK the entered address goes to onUrl.
     */
    fun showEditDialog(onUrl: (String) -> Unit) {
        // requireActivity throws if the fragment is detached, so this must be called only while it
        // is attached. In this file, the import popup is the only caller.
        val alert = AlertDialog.Builder(requireActivity())

        alert.setTitle("Nový zdroj")
        alert.setMessage("Zadejte URL ke zdroji")
        val input = EditText(requireActivity())
        // MATCH_PARENT in both directions lets the field fill the space the dialog gives its
        // custom view.
        input.layoutParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.MATCH_PARENT
        )
        input.setText(c.preparatorUrl)
        alert.setView(input)
        // The text is passed on as entered, even if empty. The import menu then adds it as a new
        // item of that popup and runs the normal import path with it.
        alert.setPositiveButton("OK"
        ) { dialog, whichButton ->
            onUrl(input.text.toString())
        }

        // Does nothing beyond the dialog's own dismissal, so onUrl is never called.
        alert.setNegativeButton("Zrušit"
        ) { dialog, whichButton ->
            // Canceled.
        }
        alert.show()
    }

}
