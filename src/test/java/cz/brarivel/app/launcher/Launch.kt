package cz.brarivel.app.launcher

import org.junit.runner.JUnitCore
import org.junit.runner.Request

/** The README's start command: runs [StartApp] (a Robolectric class) through JUnit with the texts to tap. */
object Launch {
    @JvmStatic
    fun main(args: Array<String>) {
        // JUnit passes no arguments to a test, so the taps reach StartApp through this property,
        // joined by "|".
        System.setProperty("brarivel.taps", args.joinToString("|"))
        val result = JUnitCore().run(Request.method(StartApp::class.java, "run"))
        result.failures.forEach { println("FAILURE: " + it.trace) }
        // The exit code is 0 only when the test passed.
        System.exit(if (result.wasSuccessful()) 0 else 1)
    }
}
