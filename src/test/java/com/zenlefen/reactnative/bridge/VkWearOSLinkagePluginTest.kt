/*
 * Tests the Wear OS linkage module by calling its listener methods directly with hand-made Node,
 * CapabilityInfo and MessageEvent objects. Without Google Play services on the test device,
 * availability checks report false and calls that need the services reject with ApiException.
 * Capability changes are expected to emit the updated node list and to decide which ids can be
 * selected, and heart-beat messages reach JS only from the selected node.
 */
package com.zenlefen.reactnative.bridge

import android.content.pm.PackageInfo
import com.facebook.react.bridge.WritableNativeMap
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.wearable.CapabilityInfo
import com.google.android.gms.wearable.MessageEvent
import com.google.android.gms.wearable.Node
import com.zenlefen.call
import com.zenlefen.awaitJs
import com.zenlefen.jsLog
import com.zenlefen.launch
import com.zenlefen.module
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class VkWearOSLinkagePluginTest {
    private lateinit var wear: VkWearOSLinkagePlugin

    @Before
    fun setUp() {
        launch()
        wear = module("VkWearOSLinkagePlugin")
    }

    /**
     * A nearby node whose display name is "Watch " followed by its id.
     */
    private fun watch(id: String) = object : Node {
        override fun getId() = id
        override fun getDisplayName() = "Watch $id"
        override fun isNearby() = true
    }

    /**
     * Reports the companion capability with exactly the given nodes; with none it tells the module
     * no watch is left.
     */
    private fun capabilityChanged(vararg nodes: Node) = wear.onCapabilityChanged(object : CapabilityInfo {
        override fun getName() = VkWearOSLinkagePlugin.COMPANION_WEAR_CAPABILITY
        override fun getNodes() = nodes.toSet()
    })

    /**
     * The payload is the string's bytes and the request id is always 1.
     */
    private fun message(from: String, path: String, data: String) = object : MessageEvent {
        override fun getData() = data.toByteArray()
        override fun getPath() = path
        override fun getRequestId() = 1
        override fun getSourceNodeId() = from
    }

    @Test
    fun servicesAndWearOsAppAreChecked() {
        // Play services are not installed here, so this resolves false.
        assertEquals(false, call { wear.isGooglePlayServicesAvailable(it) }.value)
        assertEquals(false, call { wear.isWearOsInstalled(it) }.value)
        val app = RuntimeEnvironment.getApplication()
        // Installing a package under the Wear OS app name is enough to turn the next check true.
        shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = VkWearOSLinkagePlugin.PACKAGE_NAME_WEAR_OS })
        assertEquals(true, call { wear.isWearOsInstalled(it) }.value)
    }

    @Test
    fun capabilityChangeListsWatchesAndSelectionFollowsIt() {
        // With no node selected, commands reject with "No device".
        assertEquals("No device", call { wear.sendDeviceCommand("start", WritableNativeMap(), it) }.error!!.message)
        capabilityChanged(watch("w1"))
        assertTrue(awaitJs("emit nodes_updated {nodes=[{id=w1, name=Watch w1, isNearby=true, connected=false, hasCompanionApp=true}], selectedNode=null}"))
        // An id not in the last capability list rejects with "Device gone".
        assertEquals("Device gone", call { wear.selectDevice("w9", it) }.error!!.message)
        assertEquals("w1", (call { wear.selectDevice("w1", it) }.value as WritableNativeMap).getString("id"))
        capabilityChanged()
        // An empty capability list clears the nodes, and selectedNode is null although w1 had been
        // selected.
        assertTrue(awaitJs("emit nodes_updated {nodes=[], selectedNode=null}"))
    }

    @Test
    fun commandsAndScanRejectWithTheServicesErrorWhereTheyAreAbsent() {
        capabilityChanged(watch("w1"))
        call { wear.selectDevice("w1", it) }
        val params = WritableNativeMap().apply { putString("song", "a") }
        // Sending needs Play services, so it rejects with their ApiException.
        assertTrue(call { wear.sendDeviceCommand("start", params, it) }.error is ApiException)
        assertTrue(call { wear.scanDevices(it) }.error is ApiException)
        // The install command has no assertion; it only has to return without throwing.
        call { wear.sendDeviceCommand(VkWearOSLinkagePlugin.INSTALL_APP_COMMAND, params, it) }
    }

    @Test
    fun heartBeatsFromTheSelectedWatchReachJs() {
        capabilityChanged(watch("w1"), watch("w2"))
        call { wear.selectDevice("w1", it) }
        // w2 is not selected, so its 99 must never reach JS.
        wear.onMessageReceived(message("w2", "/heart_beat_updated", "99"))
        wear.onMessageReceived(message("w1", "/heart_beat_updated", "72"))
        // The payload "TRUE" is expected to arrive as the boolean true.
        wear.onMessageReceived(message("w1", "/heart_beat_sensor_updated", "TRUE"))
        assertTrue(awaitJs("emit heart_beat_sensor_updated true"))
        // Only the selected watch's two heart messages were emitted, in arrival order.
        assertEquals(listOf("emit heart_beat_updated 72", "emit heart_beat_sensor_updated true"), jsLog().filter { it.contains("heart") })
    }
}
