package cz.jalmevel.et_kutils

import com.facebook.flipper.plugins.network.FlipperOkhttpInterceptor
import com.facebook.flipper.plugins.network.NetworkFlipperPlugin
import okhttp3.OkHttpClient

object FlipperManager {
    /** The plugin that the interceptor reports each request and response to. */
    val networkPlugin = NetworkFlipperPlugin()

    /**
     * As a network interceptor it sees requests after redirects, with the headers OkHttp adds.
     */
    fun addFlipperInterceptor(builder: OkHttpClient.Builder): OkHttpClient.Builder =
        builder.addNetworkInterceptor(FlipperOkhttpInterceptor(networkPlugin))
}
