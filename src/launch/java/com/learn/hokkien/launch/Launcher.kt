/*
 * The start: runs the app the way its users start it, with Robolectric as its host. It starts the
 * cloud replacement from stubs/ on this machine (at the port of cloud_base_url), launches
 * MainActivity, lets it settle, prints the texts on the screen and writes a screenshot to
 * target/screenshot.png. It is not a test: Surefire's name patterns do not pick it up.
 * Run with `mvn -q test-compile exec:exec`.
 */
package com.learn.hokkien.launch

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.view.View
import android.view.WindowManagerGlobal
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.test.core.app.ApplicationProvider
import com.learn.hokkien.MainActivity
import com.learn.hokkien.R
import com.learn.hokkien.stubs.CloudServer
import java.io.File
import java.net.URI
import org.junit.Rule
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import kotlin.system.exitProcess

fun main() {
    val result = JUnitCore.runClasses(StartApp::class.java)
    result.failures.forEach { println(it.trace) }
    exitProcess(if (result.wasSuccessful()) 0 else 1)
}

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {
    init {
        val base = ApplicationProvider.getApplicationContext<android.content.Context>()
            .getString(R.string.cloud_base_url)
        CloudServer.start(URI(base).port)
    }

    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    @Test
    fun start() {
        rule.mainClock.advanceTimeBy(3000)
        rule.waitForIdle()
        println("== On the screen ==")
        rule.onAllNodes(SemanticsMatcher("any") { true }).fetchSemanticsNodes().forEach { node ->
            node.config.getOrNull(SemanticsProperties.Text)?.forEach { println(it.text) }
        }
        screenshot(File("target/screenshot.png"))
    }

    /** Draws every window (the activity, then its dialogs centred over a dim) into one PNG. */
    private fun screenshot(file: File) {
        val global = WindowManagerGlobal.getInstance()
        val roots: List<View> = global.viewRootNames.map { global.getRootView(it) }
        val main = rule.activity.window.decorView
        val bitmap = Bitmap.createBitmap(main.width, main.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        main.draw(canvas)
        roots.filter { it !== main && it.width > 0 }.forEach { view ->
            canvas.drawColor(Color.argb(96, 0, 0, 0))
            canvas.save()
            canvas.translate((main.width - view.width) / 2f, (main.height - view.height) / 2f)
            view.draw(canvas)
            canvas.restore()
        }
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("screenshot: ${file.absolutePath}")
    }
}
