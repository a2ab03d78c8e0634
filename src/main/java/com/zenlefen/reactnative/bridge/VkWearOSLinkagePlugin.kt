/*
 * Bridges a React Native app to Wear OS watches: it lists watches, lets the JavaScript side pick
 * one, sends it commands and passes its heart-rate messages back as events. The watch list is
 * merged from two sources, the nodes NodeClient reports as connected and the nodes advertising the
 * companion capability. updateWearNodes rebuilds the sorted list, refreshes the selection and
 * emits it whenever either source changes. A device must be picked with selectDevice, normally
 * from a scanDevices result, before sendDeviceCommand works. Incoming messages are forwarded only
 * when they come from the selected node.
 */
package com.zenlefen.reactnative.bridge

import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import androidx.wear.remote.interactions.RemoteActivityHelper
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.ReadableMap
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.google.android.gms.tasks.TaskExecutors
import com.google.android.gms.wearable.CapabilityClient
import com.google.android.gms.wearable.CapabilityInfo
import com.google.android.gms.wearable.MessageClient
import com.google.android.gms.wearable.MessageEvent
import com.google.android.gms.wearable.Node
import com.google.android.gms.wearable.NodeClient
import com.google.android.gms.wearable.Wearable
import com.zenlefen.onbeat.utils.ScopedExecutor
import com.zenlefen.utils.toJson

class VkWearOSLinkagePlugin(context: ReactApplicationContext) : ReactContextBaseJavaModule(context),
    CapabilityClient.OnCapabilityChangedListener, MessageClient.OnMessageReceivedListener {

    companion object {
        const val INSTALL_APP_COMMAND = "install"
        const val WEAR_NODE_UPDATED_EVENT = "nodes_updated"
        const val HEARTBEAT_EVENT = "heart_beat_updated"
        const val HEARTBEAT_SENSOR_EVENT = "heart_beat_sensor_updated"
        const val PACKAGE_NAME_WEAR_OS = "com.google.android.wearable.app"
        const val COMPANION_WEAR_CAPABILITY = "zenlefen_training_wear_app"
        const val COMPANION_PHONE_CAPABILITY = "zenlefen_training_phone_app"
    }

    private val remoteActivityHelper = RemoteActivityHelper(context)
    private val capabilityClient: CapabilityClient = Wearable.getCapabilityClient(context)
    private val nodeClient: NodeClient = Wearable.getNodeClient(context)
    private val messageClient: MessageClient = Wearable.getMessageClient(context)
    private val scopedExecutor = ScopedExecutor(TaskExecutors.MAIN_THREAD)

    private val playStoreAppUri: String = "market://details?id=${context.packageName}"
    /**
     * Snapshot from the last scanDevices call; capability change callbacks do not refresh it.
     */
    private var connectedWearNodes: List<Node> = listOf()
    private var companionWearNodes: List<Node> = listOf()
    /**
     * Merged, sorted list that selectDevice searches; it stays empty until a scan or capability
     * change runs updateWearNodes.
     */
    private var wearNodes: List<NodeWithConnectStatus> = listOf()
    private var selectedNode: NodeWithConnectStatus? = null

    override fun getName(): String {
        return "VkWearOSLinkagePlugin"
    }

    /**
     * The capability listener fires only for the watch companion capability, so other capabilities
     * never reach onCapabilityChanged.
     */
    init {
        capabilityClient.addListener(this, COMPANION_WEAR_CAPABILITY)
        messageClient.addListener(this)
    }

    override fun invalidate() {
        capabilityClient.removeListener(this)
        messageClient.removeListener(this)
        super.invalidate()
    }

    /**
     * Nothing is tracked here; events are emitted whether or not the JavaScript side has
     * subscribed.
     */
    @ReactMethod
    fun addListener(eventName: String) {
    }

    @ReactMethod
    fun removeListeners(count: Int?) {
    }

    /**
     * Only the companion list is replaced; the connected flags are still taken from the last scan.
     */
    override fun onCapabilityChanged(capabilityInfo: CapabilityInfo) {
        companionWearNodes = capabilityInfo.nodes.toList()
        updateWearNodes()
    }

    override fun onMessageReceived(message: MessageEvent) {
        // With no selection, null never equals a source id, so every message is dropped.
        if (selectedNode?.getId() != message.sourceNodeId) {
            return
        }
        if (message.path.equals("/$HEARTBEAT_EVENT")) {
            // The payload is decoded as UTF-8 text and passed on unparsed.
            sendEvent(HEARTBEAT_EVENT, String(message.data))
        } else if (message.path.equals("/$HEARTBEAT_SENSOR_EVENT")) {
            // toBoolean yields true only for "true" in any letter case; any other payload becomes
            // false.
            sendEvent(HEARTBEAT_SENSOR_EVENT, String(message.data).toBoolean())
        }
    }

    @ReactMethod
    fun scanDevices(promise: Promise) {
        // Connected nodes are fetched first, then the capability is queried with filter 1
        // (reachable nodes only), and both lists are paired.
        nodeClient.connectedNodes
            .continueWithTask {
                val connectedNodesTask = it
                capabilityClient.getCapability(COMPANION_WEAR_CAPABILITY, 1)
                    .continueWith { capabilitiesNodes ->
                        Pair(connectedNodesTask.result, capabilitiesNodes.result.nodes.toList())
                    }
            }
            .continueWith(scopedExecutor) {
                // Both lists are written on scopedExecutor, so module state changes there rather
                // than on a Play services thread.
                connectedWearNodes = it.result.first
                companionWearNodes = it.result.second
                updateWearNodes()
                promise.resolve(rnWearDevices())
            }.addOnFailureListener { promise.reject(it) }
    }

    @ReactMethod
    fun selectDevice(deviceId: String, promise: Promise) {
        // The selection is overwritten even on a miss, so selecting an unknown id also clears any
        // earlier choice.
        selectedNode = wearNodes.find { it.getId() == deviceId }
        if (selectedNode == null) {
            promise.reject(IllegalStateException("Device gone"))
        } else {
            promise.resolve(selectedNode!!.toReactNative())
        }
    }

    @ReactMethod
    fun sendDeviceCommand(command: String, params: ReadableMap, promise: Promise) {
        if (selectedNode == null) {
            promise.reject(IllegalStateException("No device"))
            return
        }
        // The install command ignores params and opens this app's own Play Store listing on the
        // watch.
        if (command == INSTALL_APP_COMMAND) {
            val intent =
                Intent(Intent.ACTION_VIEW)
                    .addCategory(Intent.CATEGORY_BROWSABLE)
                    .setData(Uri.parse(playStoreAppUri))
            val future = remoteActivityHelper.startRemoteActivity(intent, selectedNode!!.getId())
            // This resolves true once the future completes, or rejects with its failure.
            future.addListener(Runnable {
                try {
                    future.get()
                    promise.resolve(true)
                } catch (e: Exception) {
                    // future.get() wraps failures in ExecutionException, so the underlying cause
                    // is unwrapped when present.
                    promise.reject(e.cause ?: e)
                }
            }, scopedExecutor)
        } else {
            // Every other command becomes the message path "/command", with params serialized to
            // JSON bytes as the body.
            val data = params.toHashMap().toJson().toByteArray()
            messageClient.sendMessage(selectedNode!!.getId(), "/$command", data)
                .addOnSuccessListener { promise.resolve(true) }
                .addOnFailureListener { promise.reject(it) }
        }
    }

    @ReactMethod
    fun isGooglePlayServicesAvailable(promise: Promise) {
        // Any result other than SUCCESS, including ones that only need an update, counts as
        // unavailable.
        val available =
            GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(getContext()) == ConnectionResult.SUCCESS
        promise.resolve(available)
    }

    @ReactMethod
    fun isWearOsInstalled(promise: Promise) {
        try {
            // A NameNotFoundException from this lookup is the signal that the Wear OS app is
            // absent.
            getContext().packageManager.getApplicationInfo(PACKAGE_NAME_WEAR_OS, 0)
            promise.resolve(true)
        } catch (exception: PackageManager.NameNotFoundException) {
            promise.resolve(false)
        }
    }

    /**
     * Example: connected {A, B} and companion {B, C} give B (connected, companion), C (not
     * connected, companion) and A (connected, no companion), which sort to B, A, C.
     */
    private fun updateWearNodes() {
        val connectedNodeIds = connectedWearNodes.map { it.id }.toSet()
        val companionNodeIds = companionWearNodes.map { it.id }.toSet()
        // Companion nodes may be out of range, so their connected flag comes from the last scan's
        // id set.
        val listCompanion = companionWearNodes.map {
            NodeWithConnectStatus(
                it.id,
                it.displayName,
                it.isNearby,
                connectedNodeIds.contains(it.id),
                true
            )
        }
        val listNonCompanion =
            connectedWearNodes.filter { !companionNodeIds.contains(it.id) }.map {
                NodeWithConnectStatus(
                    it.id,
                    it.displayName,
                    it.isNearby,
                    true,
                    false
                )
            }
        // Connected nodes come first; among equally connected ones, nodes with the companion app lead
        wearNodes = (listCompanion + listNonCompanion)
            .sortedWith { node1, node2 ->
                if ((node1.connected && node2.connected) || (!node1.connected && !node2.connected)) {
                    // sortedWith is stable, so nodes tied on both flags keep their merge order.
                    if (node1.hasCompanionApp && !node2.hasCompanionApp) {
                        return@sortedWith -1
                    }
                    if (node2.hasCompanionApp && !node1.hasCompanionApp) {
                        return@sortedWith 1
                    }
                    return@sortedWith 0
                }
                if (node1.connected) {
                    return@sortedWith -1
                }
                return@sortedWith 1
            }
        updateSelectedNode()
        sendEvent(WEAR_NODE_UPDATED_EVENT, rnWearDevices())
    }

    /**
     * The selection is swapped for its copy in the new list so its flags stay current, or it
     * becomes null if the node has left both sources.
     */
    private fun updateSelectedNode() {
        if (selectedNode == null) return
        selectedNode = wearNodes.find { it.getId() == selectedNode!!.getId() }
    }

    /**
     * The payload holds the full sorted list plus the selection, which is null when nothing is
     * picked.
     */
    private fun rnWearDevices(): ReadableMap {
        return mapOf(
            "nodes" to wearNodes.map { it.toReactNative() },
            "selectedNode" to selectedNode?.toReactNative()
        ).toReactNative()
    }

    private fun NodeWithConnectStatus.toReactNative(): ReadableMap {
        return mapOf(
            "id" to getId(),
            "name" to getDisplayName(),
            "isNearby" to isNearby(),
            "connected" to connected,
            "hasCompanionApp" to hasCompanionApp
        ).toReactNative()
    }

    /**
     * A flat Node implementation with two status flags; as a data class, its equality compares all
     * five fields.
     */
    data class NodeWithConnectStatus(
        private val id: String,
        private val displayName: String,
        private val isNearby: Boolean,
        val connected: Boolean,
        val hasCompanionApp: Boolean
    ) : Node {
        override fun getId(): String {
            return id
        }

        override fun getDisplayName(): String {
            return displayName
        }

        override fun isNearby(): Boolean {
            return isNearby
        }
    }

}
