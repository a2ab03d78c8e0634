package com.zenlefen

import android.content.pm.PackageManager
import android.os.Looper
import org.junit.Assert.assertTrue
import org.robolectric.RuntimeEnvironment
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowLog
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/** A JS caller's promise: waits for the module's answer. */
class TestPromise : Promise {
    private val done = CountDownLatch(1)
    var value: Any? = null
    var error: Throwable? = null

    override fun resolve(value: Any?) {
        this.value = value
        done.countDown()
    }

    override fun reject(throwable: Throwable) {
        error = throwable
        done.countDown()
    }

    /** Waits for the answer while running the main looper; true when one came. */
    fun await(seconds: Long = 5): Boolean = waitFor(seconds) { done.count == 0L }
}

/** Calls a module's method as JS does and asserts that it answers. */
fun call(method: (TestPromise) -> Unit): TestPromise = TestPromise().also { method(it); assertTrue(it.await()) }

fun waitFor(seconds: Long = 5, condition: () -> Boolean): Boolean {
    val end = System.nanoTime() + TimeUnit.SECONDS.toNanos(seconds)
    while (!condition()) {
        if (System.nanoTime() > end) return false
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(5)
    }
    return true
}

/** What JS has received so far, as the React Native stand-in logs it. */
fun jsLog(): List<String> = ShadowLog.getLogsForTag("ReactNativeJS").map { it.msg }

fun awaitJs(line: String): Boolean = waitFor { jsLog().contains(line) }

private var processStarted = false

/** Starts the app as the launcher does: MainActivity, then the React context that it makes. */
fun launch(): ActivityController<MainActivity> {
    // A device creates the manifest's content providers (ML Kit's start-up) as the process starts;
    // Robolectric waits for their first use. A sandbox is one process.
    if (!processStarted) {
        processStarted = true
        val app = RuntimeEnvironment.getApplication()
        app.packageManager.getPackageInfo(app.packageName, PackageManager.GET_PROVIDERS).providers
            .forEach { app.contentResolver.acquireContentProviderClient(it.authority)!!.close() }
    }
    val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
    shadowOf(Looper.getMainLooper()).idle()
    return controller
}

fun reactContext(): ReactApplicationContext =
    (RuntimeEnvironment.getApplication() as MainApplication).reactNativeHost.reactInstanceManager
        .currentReactContext as ReactApplicationContext

@Suppress("UNCHECKED_CAST")
fun <T : NativeModule> module(name: String): T = reactContext().getNativeModule(name) as T
