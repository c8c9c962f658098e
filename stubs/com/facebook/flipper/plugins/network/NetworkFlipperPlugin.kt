// Stand-in for Flipper's network plugin (com.facebook.flipper:flipper-network-plugin). The real plugin sends what it
// is given to the Flipper desktop program through native code; this one keeps the reports in memory.
package com.facebook.flipper.plugins.network

import okhttp3.Interceptor
import okhttp3.Response

class NetworkFlipperPlugin {
    /** "METHOD url" of each request and "code url" of each response, in the order reported. */
    val reports = mutableListOf<String>()

    @Synchronized
    fun report(line: String) {
        reports.add(line)
    }
}

class FlipperOkhttpInterceptor(private val plugin: NetworkFlipperPlugin) : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        plugin.report("${request.method} ${request.url}")
        val response = chain.proceed(request)
        plugin.report("${response.code} ${request.url}")
        return response
    }
}
