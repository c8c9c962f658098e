/*
 * Builds a one-screen tutorial list of widgets from values passed in the fragment's arguments.
 * newInstance stores the title, text, image resource name and notification flag in a Bundle. The
 * widget provider's loadData calls showData, which reads those values back and picks one layout: a
 * notification page, an image page, a text page or a title-only page. On the notification page,
 * addNotification then observes LiveData and rebuilds the rows after the ones showData added each
 * time a value is emitted. Each pass ends by handing the model to the provider's adapter, if there
 * is one.
 */
package cz.jalmevel.cityguide.fragment.tutorial

import android.graphics.Typeface
import android.os.Bundle
import android.view.Gravity

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Observer

import cz.jalmevel.cityguide.c
import cz.jalmevel.cityguide.Icon
import cz.jalmevel.cityguide.fragment.BaseDynamicWidgetFragmentV2
import cz.jalmevel.cityguide.preparator.CityguidePreparatorRepository
import cz.jalmevel.cityguide.utils.NotificationUtils
import cz.jalmevel.cityguide.widget.TutorialImageWidget
import cz.jalmevel.et_kutils.getDp
import cz.jalmevel.et_kutils.widgetBase.BaseWidgetProvider2
import cz.jalmevel.et_kutils.widgetBase.MyDynamicWidgetRecyclerAdapter
import cz.jalmevel.et_kutils.widgetBase.MyMapperContext
import cz.jalmevel.et_kutils.widgetBase.widgets.SpaceWidget
import cz.jalmevel.et_kutils.widgetBase.widgets.TextWidget
import cz.jalmevel.widget.dynamics.MyDynamicWidgetListModel

class TutorialFragment : BaseDynamicWidgetFragmentV2() {
    companion object {
        const val BUNDLE_TITLE = "BUNDLE_TITLE"
        const val BUNDLE_TEXT = "BUNDLE_TEXT"
        const val BUNDLE_IMAGE_RES_NAME = "BUNDLE_IMAGE_RES_NAME"
        const val BUNDLE_NOTIFICATION = "BUNDLE_NOTIFICATION"

        /**
         * Null arguments are left out of the bundle, so getString returns null for them later and
         * their rows are skipped; the notification flag is always stored.
         */
        fun newInstance(title: String? = null, text: String? = null, imageResName: String? = null, notification: Boolean = false) = TutorialFragment().apply {
            val bundle = Bundle()
            title?.let { bundle.putString(BUNDLE_TITLE, it) }
            bundle.putBoolean(BUNDLE_NOTIFICATION, notification)
            text?.let { bundle.putString(BUNDLE_TEXT, it) }
            imageResName?.let { bundle.putString(BUNDLE_IMAGE_RES_NAME, it) }
            arguments = bundle
        }
    }

    /**
     * Empty, and it does not call the base implementation.
     */
    override fun prepareNavigation(activity: FragmentActivity) {

    }

    /**
     * loadData calls showData after the base load, so the list is built whenever the provider
     * loads.
     */
    override val w = object : BaseWidgetProvider2() {
        override fun createAdapter() = MyDynamicWidgetRecyclerAdapter(
                activity!!,
                MyMapperContext()
        )

        override fun initAdditional() {
            super.initAdditional()
            scrollBarHeight = 0.getDp()
        }

        override fun loadData() {
            super.loadData()
            showData()
        }
    }

    /**
     * The notification flag takes priority; without it, an image name wins over text, and with
     * neither only the title row is shown.
     */
    override fun showData() {
        super.showData()

        val title = arguments?.getString(BUNDLE_TITLE)
        val text = arguments?.getString(BUNDLE_TEXT)
        val imageResName = arguments?.getString(BUNDLE_IMAGE_RES_NAME)
        // This is a nullable Boolean, null when there are no arguments, so the check below uses ==
        // true and a missing bundle falls into the else branch.
        val notification = arguments?.getBoolean(BUNDLE_NOTIFICATION)

        val adapterModel = MyDynamicWidgetListModel()

        if (notification == true) {
            title?.let {
                val textModel = TextWidget().also {
                    it.paddingTopPx = 32.getDp()
                    it.typeface = Typeface.BOLD
                    it.text = title
                    it.textSizePx = 20f.getDp()
                }
                adapterModel.add(textModel)
            }

            text?.let {
                val textModel = TextWidget().also {
                    it.text = text
                    it.textSizePx = 16f.getDp()
                }
                adapterModel.add(textModel)
            }

            addNotification(adapterModel)
        } else {
            // For example, an image name and text give a bold centred title row if a title was
            // passed, then an image widget carrying the text, then a 140 dp space.
            if (imageResName != null) {
                title?.let {
                    val textModel = TextWidget().also {
                        it.paddingTopPx = 32.getDp()
                        it.gravity = Gravity.CENTER
                        it.typeface = Typeface.BOLD
                        it.text = title
                        it.textSizePx = 20f.getDp()
                    }
                    adapterModel.add(textModel)
                }

                adapterModel.add(TutorialImageWidget().also {
                    it.icon = Icon(imageResName)
                    it.text = text
                    it.weight = 1
                })

                adapterModel.add(SpaceWidget().also {
                    it.heightPx = 140.getDp()
                })

            } else if (text != null) {
                title?.let {
                    val textModel = TextWidget().also {
                        it.paddingTopPx = 32.getDp()
                        it.gravity = Gravity.CENTER
                        it.typeface = Typeface.BOLD
                        it.text = title
                        it.textSizePx = 20f.getDp()
                    }
                    adapterModel.add(textModel)
                }

                adapterModel.add(TextWidget().also {
                    it.gravity = Gravity.CENTER
                    it.text = text
                    it.textSizePx = 16f.getDp()
                    it.weight = 1
                })

                adapterModel.add(SpaceWidget().also {
                    it.heightPx = 140.getDp()
                })
            } else {
                adapterModel.add(TextWidget().also {
                    it.paddingTopPx = 32.getDp()
                    it.gravity = Gravity.CENTER
                    it.typeface = Typeface.BOLD
                    // With no image and no text, a missing title still yields one row with empty
                    // text, so this branch never leaves the list empty.
                    it.text = title ?: ""
                    it.textSizePx = 20f.getDp()
                })
            }
        }

        // If the adapter is null, the built model is dropped and nothing is shown.
        w.adapter?.updateData(adapterModel)
    }

    /**
     * Each emission replaces the notification rows, and the trailing space, that follow the rows
     * the model held before.
     */
    fun addNotification(model: MyDynamicWidgetListModel) {

        val repository = CityguidePreparatorRepository()
        // Taken before observing, so the rows showData already added stay; with two rows there,
        // every emission clears from index 2 to the end.
        val baseSize = model.size

        // The emitted value is not read and only triggers the rebuild; observing with this
        // fragment as owner ties the observer to its lifecycle.
        repository.getUpdateContentUrlLiveData().observe(this, Observer {
            model.subList(baseSize, model.size).clear()
            // Entries are matched on their first element, and entries with any other key add no
            // rows.
            for (item in c.settingsCategories.map) {
                when (item.first) {
                    "notifikace" -> addNotifications(model, item.second)
                    "notifikace_pisek" -> addNotificationsPisek(model, item.second)
                }
            }

            // The trailing space is added again on each emission, after it was cleared along with
            // the old rows.
            model.add(SpaceWidget().also {
                it.heightPx = 140.getDp()
            })


            w.adapter?.updateData(model)
        })
    }

    private fun addNotifications(model: MyDynamicWidgetListModel, values: Map<String, String>) {
        // When the fragment has no activity, no notification rows are added.
        activity?.let {
            NotificationUtils.addNotifications(
                model,
                values,
                it,
                sectionColor
            )
        }
    }

    private fun addNotificationsPisek(model: MyDynamicWidgetListModel, values: Map<String, String>) {

    }

}
