/*
 * Two LiveData extensions pass each Resource update to the caller's observer and detach after the
 * first update whose status is not LOADING. One registers with observeForever and needs no owner.
 * The other is bound to a LifecycleOwner, so it also stops when that owner is destroyed.
 */
package cz.jalmevel.et_kutils.network.vo

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer

/****************************************************************************************
 *** observeForeverOnceWhenFinished
 ****************************************************************************************/
fun <T> LiveData<Resource<T>>.observeForeverOnceWhenFinished(observer: Observer<Resource<T>>) {
    observeForever(object : Observer<Resource<T>> {
        override fun onChanged(t: Resource<T>?) {
            // The caller is notified before removal, so the finishing update is still delivered.
            observer.onChanged(t)
            // A null update has a null status, which is not LOADING, so it also ends observation.
            if (t?.status != Status.LOADING) {
                removeObserver(this)
            }
        }
    })
}

/****************************************************************************************
 *** observeOnceWhenFinished
 ****************************************************************************************/
fun <T> LiveData<Resource<T>>.observeOnceWhenFinished(owner: LifecycleOwner, observer: Observer<Resource<T>>) {
    observe(owner, object : Observer<Resource<T>> {
        override fun onChanged(t: Resource<T>?) {
            observer.onChanged(t)
            if (t?.status != Status.LOADING) {
                removeObserver(this)
            }
        }
    })
}
