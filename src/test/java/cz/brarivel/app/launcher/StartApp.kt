package cz.brarivel.app.launcher

import android.Manifest.permission.ACCESS_FINE_LOCATION
import android.Manifest.permission.CAMERA
import android.Manifest.permission.READ_EXTERNAL_STORAGE
import android.Manifest.permission.WRITE_EXTERNAL_STORAGE
import android.app.Activity
import android.content.Intent
import android.net.Uri
import cz.brarivel.stubserver.StubServer
import cz.jalmevel.cityguide.MainActivity
import cz.jalmevel.cityguide.c
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The app's start under Robolectric (run by [Launch], not by surefire): the stand-in server on 127.0.0.1 with the
 * Config URLs pointed at it, then MainActivity; prints what each screen shows and taps the texts given in the
 * system property brarivel.taps ("|"-separated, "back" presses back, "field=text" types into a field). It plays the
 * device's user and gallery: the permissions are allowed, an image asked for is the app's welcome picture. The last
 * screen is saved as target/screen.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp")
class StartApp {
    @Test
    fun run() {
        val server = StubServer.start()
        try {
            // The Config URLs are pointed at the server before MainActivity starts, so its first
            // requests go there.
            StubServer.pointConfigAt(c)
            // the user allows what the app asks for
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(ACCESS_FINE_LOCATION, CAMERA, READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE)
            val screen = Screen(Robolectric.buildActivity(MainActivity::class.java).setup().get())
            screen.settle()
            show(screen, "start")
            // An unset property means no taps. Entries are trimmed and empty ones dropped, so
            // "a||b" is two taps.
            val taps = System.getProperty("brarivel.taps").orEmpty().split("|").map { it.trim() }.filter { it.isNotEmpty() }
            for (tap in taps) {
                when {
                    tap == "back" -> screen.back()
                    '=' in tap -> check(screen.type(tap.substringBefore('='), tap.substringAfter('='))) { "No field \"$tap\"" }
                    else -> check(screen.tap(tap)) { "Nothing shows \"$tap\"" }
                }
                // This runs after every step, since any tap may have asked for an image.
                answerGallery(screen)
                show(screen, tap)
            }
            val png = File("target/screen.png")
            screen.png(png)
            println("== screenshot: ${png.absolutePath}")
        } finally {
            server.stop()
        }
    }

    /** The device's gallery: asked for an image, it hands over the app's welcome picture. */
    private fun answerGallery(screen: Screen) {
        val activity = shadowOf(screen.activity)
        val request = activity.peekNextStartedActivityForResult()?.takeIf { it.intent.action == Intent.ACTION_GET_CONTENT } ?: return
        // The request is taken off the queue, so it is answered only once.
        activity.nextStartedActivityForResult
        // The picture is copied into the app's own cache dir, and the result carries that file's
        // URI.
        val picture = File(screen.activity.cacheDir, "gallery.png").apply { writeBytes(File("src/main/assets/welcome.png").readBytes()) }
        activity.receiveResult(request.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(picture)))
        screen.settle()
    }

    private fun show(screen: Screen, step: String) {
        println("== after: $step")
        screen.texts().forEach { println("   $it") }
        screen.newToast()?.let { println("   [toast] $it") }
    }
}
