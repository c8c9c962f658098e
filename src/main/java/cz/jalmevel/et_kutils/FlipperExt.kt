package cz.jalmevel.et_kutils

import okhttp3.OkHttpClient

/**
 * Interceptor network flipper plugin for okhttp
 */
fun OkHttpClient.Builder.addFlipperInterceptor() = FlipperManager.addFlipperInterceptor(this)
