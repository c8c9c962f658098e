// Stand-in for the city's servers that the app calls: the content server (database.xml of the preparator), the
// tickets server (defects) and the services server (bus departures, surveys, rating). A small HTTP server on
// 127.0.0.1 (JDK com.sun.net.httpserver) serving the sample files beside this one and keeping what is posted.
package cz.brarivel.stubserver

import com.squareup.moshi.Moshi
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import cz.jalmevel.cityguide.config.Config
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import javax.imageio.ImageIO

/**
 * GET  /data/city/output/current/cs/database.xml, /data/city/test/output/current/cs/database.xml: the sample content
 *      ("@SERVER@" in it replaced by [baseUrl]); any other /data/... 404; GET /broken.xml: malformed XML;
 *      GET /img/<name>.png: a small generated PNG.
 * POST /tickets/send_report (defect JSON with its photo base64 in "image", kept per its "client"; answers it back);
 *      GET /tickets/my_defects?client=X: JSON array of that client's defects.
 * GET  /services/bus_departures?stop=<guid>: JSON array of {"line","direction","time"} ([] for an unknown stop);
 *      GET /services/surveys/<guid>: {"guid","title","questions":[text…]} (404 if unknown);
 *      POST /services/rating {"etguid","stars"}; GET /services/rating?etguid=X: {"etguid","average","count"}.
 */
class StubServer private constructor(private val dir: File) {
    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
    val baseUrl get() = "http://127.0.0.1:${server.address.port}"
    private val json = Moshi.Builder().build().adapter(Any::class.java)
    @Suppress("UNCHECKED_CAST")
    private val services = json.fromJson(File(dir, "services.json").readText()) as Map<String, Map<String, Any>>
    private val defects = mutableMapOf<String, MutableList<Any?>>()
    private val ratings = mutableMapOf<String, MutableList<Double>>()

    init {
        server.createContext("/") { ex ->
            try {
                handle(ex)
            } catch (e: Exception) {
                send(ex, 400, e.toString())
            }
        }
        server.start()
    }

    fun stop() = server.stop(0)

    private fun handle(ex: HttpExchange) {
        val path = ex.requestURI.path
        val query = ex.requestURI.rawQuery.orEmpty().split('&').filter { '=' in it }
            .associate { URLDecoder.decode(it.substringBefore('='), "UTF-8") to URLDecoder.decode(it.substringAfter('='), "UTF-8") }
        val post = ex.requestMethod == "POST"
        val body = if (post) ex.requestBody.readBytes().toString(Charsets.UTF_8) else ""
        when {
            path == "/data/city/output/current/cs/database.xml" || path == "/data/city/test/output/current/cs/database.xml" ->
                send(ex, 200, File(dir, "database.xml").readText().replace("@SERVER@", baseUrl), "application/xml")
            path == "/broken.xml" -> send(ex, 200, "<database version=\"0\"><section guid=\"1\" title=\"Rozbitý\"><item", "application/xml")
            path.startsWith("/img/") && path.endsWith(".png") -> send(ex, 200, png(), "image/png")
            path == "/tickets/send_report" && post -> {
                val defect = json.fromJson(body) as Map<*, *>
                defects.getOrPut(defect["client"].toString()) { mutableListOf() } += defect
                send(ex, 200, json.toJson(defect))
            }
            path == "/tickets/my_defects" -> send(ex, 200, json.toJson(defects[query["client"]].orEmpty()))
            path == "/services/bus_departures" -> send(ex, 200, json.toJson(services["departures"]?.get(query["stop"]) ?: emptyList<Any>()))
            path.startsWith("/services/surveys/") -> services["surveys"]?.get(path.substringAfterLast('/'))
                ?.let { send(ex, 200, json.toJson(it)) } ?: send(ex, 404, "Not Found")
            path == "/services/rating" && post -> {
                val rating = json.fromJson(body) as Map<*, *>
                ratings.getOrPut(rating["etguid"].toString()) { mutableListOf() } += (rating["stars"] as Number).toDouble()
                send(ex, 200, json.toJson(rating))
            }
            path == "/services/rating" -> {
                val stars = ratings[query["etguid"]].orEmpty()
                send(ex, 200, json.toJson(mapOf("etguid" to query["etguid"], "average" to stars.average().takeIf { stars.isNotEmpty() }, "count" to stars.size)))
            }
            else -> send(ex, 404, "Not Found")
        }
    }

    private fun png(): ByteArray {
        val image = BufferedImage(64, 40, BufferedImage.TYPE_INT_RGB)
        for (x in 0 until 64) for (y in 0 until 40) image.setRGB(x, y, 0x8a9baa)
        return ByteArrayOutputStream().also { ImageIO.write(image, "png", it) }.toByteArray()
    }

    private fun send(ex: HttpExchange, code: Int, text: String, type: String = "application/json; charset=utf-8") =
        send(ex, code, text.toByteArray(), if (type == "application/xml") "$type; charset=utf-8" else type)

    private fun send(ex: HttpExchange, code: Int, bytes: ByteArray, type: String) {
        ex.responseHeaders.add("Content-Type", type)
        ex.sendResponseHeaders(code, bytes.size.toLong())
        ex.responseBody.use { it.write(bytes) }
    }

    companion object {
        /** Starts a server on a free port of 127.0.0.1 serving the files of [dir] (database.xml, services.json). */
        fun start(dir: File = File("stubs/cz/brarivel/stubserver")) = StubServer(dir).also { last = it }

        private var last: StubServer? = null

        /** Points every address of [config] at [server] (the last started one by default). */
        fun pointConfigAt(config: Config, server: StubServer = last!!) = config.apply {
            val base = server.baseUrl
            preparatorUrl = "$base/data/city/output/current/cs/database.xml"
            importDebugUrls = listOf(preparatorUrl, "$base/data/city/test/output/current/cs/database.xml", "$base/broken.xml")
            ticketSendUrl = "$base/tickets/send_report"
            ticketListUrl = "$base/tickets/my_defects"
            surveysUrl = "$base/services/surveys"
            clientBaseUrl = "$base/services/"
            departsUrl = "$base/services/bus_departures"
            defaultRootUrl = "$base/"
        }
    }
}
