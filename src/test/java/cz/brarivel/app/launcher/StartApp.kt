package cz.brarivel.app.launcher

import cz.brarivel.stubserver.StubServer
import cz.jalmevel.cityguide.MainActivity
import cz.jalmevel.cityguide.c
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The app's start under Robolectric (run by [Launch], not by surefire): the stand-in server on 127.0.0.1 with the
 * Config URLs pointed at it, then MainActivity; prints what each screen shows and taps the texts given in the
 * system property brarivel.taps ("|"-separated, "back" presses back). The last screen is saved as target/screen.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp")
class StartApp {
    @Test
    fun run() {
        val server = StubServer.start()
        try {
            StubServer.pointConfigAt(c)
            val screen = Screen(Robolectric.buildActivity(MainActivity::class.java).setup().get())
            screen.settle()
            show(screen, "start")
            val taps = System.getProperty("brarivel.taps").orEmpty().split("|").map { it.trim() }.filter { it.isNotEmpty() }
            for (tap in taps) {
                if (tap == "back") screen.back()
                else check(screen.tap(tap)) { "Nothing shows \"$tap\"" }
                show(screen, tap)
            }
            val png = File("target/screen.png")
            screen.png(png)
            println("== screenshot: ${png.absolutePath}")
        } finally {
            server.stop()
        }
    }

    private fun show(screen: Screen, step: String) {
        println("== after: $step")
        screen.texts().forEach { println("   $it") }
        screen.newToast()?.let { println("   [toast] $it") }
    }
}
