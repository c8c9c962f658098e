/*
 * Tupple2, Tupple3 and Tupple4 bundle two to four values. Zipper.zip observes the LiveData sources
 * through one MediatorLiveData. Nothing is emitted until every source has emitted at least once.
 * After that, each emission from any source produces a new tuple.
 */
package de.dalrodex.rother_touren.utils

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData

data class Tupple2<A, B>(val first: A, val second: B)
data class Tupple3<A, B, C>(val first: A, val second: B, val third: C)
data class Tupple4<A, B, C, D>(val first: A, val second: B, val third: C, val fourth: D)

/**
 * Combines LiveData sources: emits a tuple of their latest values once every source has emitted,
 * then again on each change of any of them.
 */
object Zipper {
    @Suppress("UNCHECKED_CAST")
    private fun <T> zipAll(sources: List<LiveData<*>>, tuple: (List<Any?>) -> T): LiveData<T> {
        val result = MediatorLiveData<T>()
        // A value can be null, so the separate set flags record which sources have emitted.
        val values = arrayOfNulls<Any?>(sources.size)
        val set = BooleanArray(sources.size)
        // Each source is added once. Passing the same LiveData twice makes addSource throw,
        // because the second observer is a different one.
        sources.forEachIndexed { i, source ->
            result.addSource(source as LiveData<Any?>) {
                values[i] = it
                set[i] = true
                // Example with zip(a, b): a emits 1 and nothing is sent. b emits null and
                // Tupple2(1, null) is sent. a emits 2 and Tupple2(2, null) is sent. toList copies
                // the array, so later emissions do not change a tuple that was already sent.
                if (set.all { s -> s }) result.value = tuple(values.toList())
            }
        }
        return result
    }

    @Suppress("UNCHECKED_CAST")
    fun <A, B> zip(a: LiveData<A>, b: LiveData<B>): LiveData<Tupple2<A, B>> =
        zipAll(listOf(a, b)) { Tupple2(it[0] as A, it[1] as B) }

    @Suppress("UNCHECKED_CAST")
    fun <A, B, C> zip(a: LiveData<A>, b: LiveData<B>, c: LiveData<C>): LiveData<Tupple3<A, B, C>> =
        zipAll(listOf(a, b, c)) { Tupple3(it[0] as A, it[1] as B, it[2] as C) }

    @Suppress("UNCHECKED_CAST")
    fun <A, B, C, D> zip(a: LiveData<A>, b: LiveData<B>, c: LiveData<C>, d: LiveData<D>): LiveData<Tupple4<A, B, C, D>> =
        zipAll(listOf(a, b, c, d)) { Tupple4(it[0] as A, it[1] as B, it[2] as C, it[3] as D) }
}
