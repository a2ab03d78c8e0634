package com.zenlefen.reactnative.bridge.health_analysis

import androidx.health.connect.client.HealthConnectClient
import androidx.health.connect.client.permission.HealthPermission
import androidx.health.connect.client.records.StepsRecord
import androidx.health.connect.client.request.AggregateGroupByPeriodRequest
import androidx.health.connect.client.request.AggregateRequest
import androidx.health.connect.client.time.TimeRangeFilter
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactMethod
import com.zenlefen.reactnative.bridge.ReactContextBaseJavaModule
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.Period
import java.time.format.DateTimeFormatter
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * VkHealthAnalysis
 * 헬스커넥트 데이터를 분석하는 모듈입니다. (걸음수)
 *
 * @param reactContext ReactApplicationContext
 * @constructor ReactApplicationContext
 */
class VkHealthAnalysis(private val reactContext: ReactApplicationContext) : ReactContextBaseJavaModule(
    reactContext
) {
    /**
     * Created on first use, and every use sits inside a try block, so a failure to create the
     * client rejects that call's promise.
     */
    private val healthConnectClient by lazy { HealthConnectClient.getOrCreate(reactContext) }
    /**
     * Each bridge call gets its own coroutine on the IO pool, so promises are resolved or rejected
     * from a background thread.
     */
    private val coroutineScope = CoroutineScope(Dispatchers.IO)

    companion object {
        const val REACT_CLASS = "VkHealthAnalysis"
        const val HEALTH_CONNECT_PACKAGE = "com.google.android.apps.healthdata"
        const val TAG = "MY_TAG"
    }

    /**
     * The permission check and the permission request both use this one set, so their results stay
     * consistent.
     */
    private val permissions = setOf(
        HealthPermission.getReadPermission(StepsRecord::class)
    )

    /**
     * SDK STATUS (헬스커넥트 사용 가능 여부(SDK 상태)를 체크)
     * @param promise Promise
     * @return SdkStatus
     */
    @ReactMethod
    fun isHealthDataAvailable(promise: Promise) {
        // Resolves the raw integer status code from getSdkStatus.
        promise.resolve(HealthConnectClient.getSdkStatus(reactContext))
    }

    /**
     * 오늘 하루 걸음 수를 가져옵니다.
     * @param promise Promise -> { count: 걸음수 } 형태의 맵 반환
     */
    @ReactMethod
    fun getDailyStepCount(promise: Promise) {
        coroutineScope.launch {
            try {
                // Covers local midnight up to now, so the total resets at the start of each local
                // day.
                val startOfDay = LocalDate.now().atStartOfDay()
                val now = LocalDateTime.now()

                // The aggregate covers every record, not one page, and counts steps that several
                // apps wrote only once.
                val response = healthConnectClient.aggregate(
                    AggregateRequest(
                        metrics = setOf(StepsRecord.COUNT_TOTAL),
                        timeRangeFilter = TimeRangeFilter.between(startOfDay, now)
                    )
                )

                val map = Arguments.createMap()
                val totalSteps = response[StepsRecord.COUNT_TOTAL] ?: 0L
                // The sum is a Long, and toInt keeps only its low 32 bits.
                map.putInt("count", totalSteps.toInt())
                promise.resolve(map)
            } catch (e: Exception) {
                promise.reject(e)
            }
        }
    }

    /**
     * 최근 한 달간의 일별 걸음 수를 가져옵니다.
     * @param promise Promise -> { steps, walk_dt(yyyyMMdd) } 맵의 배열 반환
     */
    @ReactMethod
    fun getBeforeMonthStepCount(promise: Promise) {
        coroutineScope.launch {
            try {
                // The one-day slices start at this time of day, not at midnight. A call made at
                // 15:00 yields windows from 15:00 to 15:00 the next day.
                val oneMonthAgo = LocalDateTime.now().minusMonths(1)
                val now = LocalDateTime.now()
                val response = healthConnectClient.aggregateGroupByPeriod(
                    AggregateGroupByPeriodRequest(
                        metrics = setOf(StepsRecord.COUNT_TOTAL),
                        timeRangeFilter = TimeRangeFilter.between(oneMonthAgo, now),
                        timeRangeSlicer = Period.ofDays(1)
                    )
                )
                val formatter = DateTimeFormatter.ofPattern("yyyyMMdd")
                val array = Arguments.createArray()
                for (dailyResult in response) {
                    // The result may be null if no data is available in the time range
                    val totalSteps = dailyResult.result[StepsRecord.COUNT_TOTAL] ?: 0
                    val map = Arguments.createMap()
                    map.putInt("steps", totalSteps.toInt())
                    // walk_dt is the date on which the slice starts.
                    map.putString("walk_dt", dailyResult.startTime.format(formatter))
                    array.pushMap(map)
                }
                promise.resolve(array)
            } catch (e: Exception) {
                promise.reject(e)
            }
        }
    }

    /**
     * 권한 체크
     *
     * @param promise Promise -> 권한 있는지 여부 반환(boolean)
     */
    @ReactMethod
    fun isPermissionGranted(promise: Promise) {
        coroutineScope.launch {
            try {
                val granted = HealthConnectPermissionDelegate.hasAllPermissions(
                    healthConnectClient,
                    permissions
                )
                promise.resolve(granted)
            } catch (e: Exception) {
                promise.reject(e)
            }
        }
    }


    /**
     * 리액트에서 퍼미션 요청 시 대리자를 이용하여 퍼미션 요청
     *
     * @param promise Promise -> 컨펌 후 사용자의 결과값 boolean 반환
     */
    @ReactMethod
    fun requestPermissions(promise: Promise) {
        coroutineScope.launch {
            try {
                val grantedPermissions = HealthConnectPermissionDelegate.launch(permissions)
                // Resolves true only when the returned grants include every permission in the set.
                promise.resolve(
                    grantedPermissions.containsAll(
                        permissions
                    )
                )
            } catch (e: Exception) {
                promise.reject(e)
            }
        }
    }


    override fun getName(): String {
        return REACT_CLASS
    }
}
