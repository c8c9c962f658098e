package cz.jalmevel.cityguide.fragment

import cz.jalmevel.cityguide.Icon
import cz.jalmevel.cityguide.c
import cz.jalmevel.cityguide.widget.TutorialImageWidget
import cz.jalmevel.widget.dynamics.MyDynamicWidgetListModel

/**
 * Debug view of the app's icons: each icon of c.iconSetList from the set c.iconSet, with its name.
 */
class DebugIconFragment : SectionWidgetFragment() {
    init {
        sectionTitle = "Ikony"
    }

    override fun showData() {
        w.adapter?.updateData(MyDynamicWidgetListModel().apply {
            for (name in c.iconSetList) add(TutorialImageWidget().also {
                // The address shape Icon loads from assets: icons/<set>/<name>, then the same name
                // with ".png".
                it.icon = Icon("assets://icons/${c.iconSet}/$name")
                it.text = "${c.iconSet}/$name"
            })
        })
    }
}
