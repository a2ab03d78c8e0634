package com.zenlefen.reactnative.bridge.health_analysis

import androidx.activity.ComponentActivity
import androidx.activity.result.ActivityResultLauncher
import androidx.health.connect.client.HealthConnectClient
import androidx.health.connect.client.PermissionController
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Asks Health Connect permissions through a launcher registered on the activity that hosts React Native,
 * so that the module, which has no activity of its own, can wait for the user's answer.
 */
object HealthConnectPermissionDelegate {
    private lateinit var launcher: ActivityResultLauncher<Set<String>>
    private var pendingResult: CompletableDeferred<Set<String>>? = null

    /**
     * Must be called while the activity is created, before it starts.
     */
    fun setPermissionDelegate(activity: ComponentActivity) {
        launcher = activity.registerForActivityResult(
            PermissionController.createRequestPermissionResultContract()
        ) { granted -> pendingResult?.complete(granted) }
    }

    /**
     * Returns the permissions that the user granted.
     */
    suspend fun launch(permissions: Set<String>): Set<String> {
        val result = CompletableDeferred<Set<String>>()
        withContext(Dispatchers.Main) {
            pendingResult = result
            launcher.launch(permissions)
        }
        return result.await()
    }

    suspend fun hasAllPermissions(client: HealthConnectClient, permissions: Set<String>): Boolean =
        client.permissionController.getGrantedPermissions().containsAll(permissions)
}
