package cz.jalmevel.cityguide

import androidx.fragment.app.FragmentManager

/**
 * Holds the fragment manager and the container the screens are placed in.
 */
open class FragmentNavigator(val containerId: Int, val fragmentManager: FragmentManager) {

    /**
     * Pops the whole back stack and hands the manager back; null when the state is already saved
     * and no transaction may be made.
     */
    fun clearStack(manager: FragmentManager): FragmentManager? {
        if (manager.isStateSaved) return null
        // A null name with POP_BACK_STACK_INCLUSIVE pops every entry. It runs immediately, so the
        // caller gets an empty stack back.
        manager.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
        return manager
    }
}
