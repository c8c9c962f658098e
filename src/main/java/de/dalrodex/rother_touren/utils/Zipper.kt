/*
 * Kotlin extension shortcuts over LiveData. The zip overloads forward two to four sources to
 * Zipper.zip, and map and switchMap wrap the lambda in an androidx Function for Transformations.
 */
package de.dalrodex.rother_touren.utils

import androidx.arch.core.util.Function
import androidx.lifecycle.LiveData
import androidx.lifecycle.Transformations

fun <A, B> LiveData<A>.zip(b: LiveData<B>): LiveData<Tupple2<A, B>> = Zipper.zip(this, b)
fun <A, B, C> LiveData<A>.zip(b: LiveData<B>, c : LiveData<C>): LiveData<Tupple3<A, B, C>> = Zipper.zip(this, b, c)
fun <A, B, C, D> LiveData<A>.zip(b: LiveData<B>, c : LiveData<C>, d : LiveData<D>): LiveData<Tupple4<A, B, C, D>> = Zipper.zip(this, b, c, d)
fun <A, B> LiveData<A>.map(function: (A) -> B): LiveData<B> = Transformations.map(this, Function<A, B> { function(it) })

/**
 * switchMap keeps only the LiveData returned for the latest source value.
 */
fun <A, B> LiveData<A>.switchMap(function: (A) -> LiveData<B>): LiveData<B> = Transformations.switchMap(this, Function<A, LiveData<B>> { function(it) })
