/*
 * Launches IndexActivity under KioskTestRunner with native graphics on a 1080x1920 portrait
 * screen, lets it settle, copies the window's pixels with PixelCopy and writes them out as a PNG.
 * The copy is asynchronous, so its callback result is polled on the main looper before the bitmap
 * is saved.
 */
package com.prilavik.its

import android.graphics.Bitmap
import android.os.Handler
import android.os.Looper
import android.view.PixelCopy
import com.prilavik.its.activity.IndexActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The README's start: the manifest's launcher activity in Robolectric (the app's host here),
 * with the stand-in server running and the app pointed at it; what the screen shows goes to
 * target/start.png.
 */
@RunWith(KioskTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1080dp-h1920dp-port-mdpi")
class StartApp {
    @Test
    fun start() {
        val activity = Robolectric.buildActivity(IndexActivity::class.java).setup().get()
        Screen.settle()
        val root = activity.window.decorView
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        // -1 marks "no answer yet": PixelCopy reports SUCCESS as 0 and failures as positive codes,
        // so any value from the callback ends the wait.
        var result = -1
        PixelCopy.request(activity.window, bitmap, { result = it }, Handler(Looper.getMainLooper()))
        Screen.waitFor("the screen copy") { result != -1 }
        check(result == PixelCopy.SUCCESS) { "PixelCopy failed: $result" }
        val out = File("target/start.png")
        out.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Started ${activity.javaClass.simpleName}; screen written to ${out.absolutePath}")
    }
}
