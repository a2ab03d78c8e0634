/*
 * Tests the Health Connect module on a Robolectric device where Health Connect is absent: the SDK
 * status is reported unavailable, a permission request goes through the activity and resolves with
 * the user's answer, and each read rejects with an UnsupportedOperationException.
 */
package com.zenlefen.reactnative.bridge.health_analysis

import android.content.pm.PackageManager
import androidx.health.connect.client.HealthConnectClient
import com.zenlefen.TestPromise
import com.zenlefen.call
import com.zenlefen.launch
import com.zenlefen.module
import com.zenlefen.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class VkHealthAnalysisTest {

    @Test
    fun sdkStatusIsTheClients() {
        launch()
        val health = module<VkHealthAnalysis>(VkHealthAnalysis.REACT_CLASS)
        // The module resolves with the Health Connect SDK status, unavailable here.
        assertEquals(HealthConnectClient.SDK_UNAVAILABLE, call { health.isHealthDataAvailable(it) }.value)
    }

    @Test
    fun permissionRequestResolvesTheUsersAnswer() {
        // One request an activity: the platform answers each request before it takes the next.
        for (grant in listOf(PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED)) {
            val activity = launch().get()
            val promise = TestPromise()
            module<VkHealthAnalysis>(VkHealthAnalysis.REACT_CLASS).requestPermissions(promise)
            // The request is made asynchronously, so the test waits until the activity records it.
            assertTrue(waitFor { shadowOf(activity).lastRequestedPermission != null })
            val request = shadowOf(activity).lastRequestedPermission
            // Only the step-reading permission is asked for.
            assertEquals(listOf("android.permission.health.READ_STEPS"), request.requestedPermissions.toList())
            // Answering with the chosen result should settle the pending promise.
            activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(grant))
            assertTrue(promise.await())
            // The promise resolves true only when permission is granted.
            assertEquals(grant == PackageManager.PERMISSION_GRANTED, promise.value)
        }
    }

    @Test
    fun readsRejectWithTheClientsErrorWhereHealthConnectIsMissing() {
        launch()
        val health = module<VkHealthAnalysis>(VkHealthAnalysis.REACT_CLASS)
        // Each read is passed as a bound function reference and is run with a fresh promise.
        listOf(health::isPermissionGranted, health::getDailyStepCount, health::getBeforeMonthStepCount).forEach { read ->
            assertTrue(call { read(it) }.error is UnsupportedOperationException)
        }
    }
}
