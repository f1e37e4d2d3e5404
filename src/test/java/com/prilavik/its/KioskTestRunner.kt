/*
 * Sets up Robolectric for tests that talk to the server in com.prilavik.standin.
 */
package com.prilavik.its

import com.prilavik.standin.KioskStandIn
import org.junit.runners.model.FrameworkMethod
import org.robolectric.RobolectricTestRunner
import org.robolectric.internal.bytecode.InstrumentationConfiguration

/**
 * Robolectric with the stand-in server running before the app starts, so every setting that
 * points at it is in place; the server's classes stay outside the sandbox, one server per JVM.
 */
class KioskTestRunner(klass: Class<*>) : RobolectricTestRunner(klass) {
    init {
        KioskStandIn.start()
    }

    /**
     * Classes from com.prilavik.standin and graphql load through the ordinary class loader, not
     * each test's instrumenting one, so the server started in init is the same object the tests
     * reach.
     */
    override fun createClassLoaderConfig(method: FrameworkMethod): InstrumentationConfiguration =
        InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
            .doNotAcquirePackage("com.prilavik.standin")
            .doNotAcquirePackage("graphql")
            .build()
}
