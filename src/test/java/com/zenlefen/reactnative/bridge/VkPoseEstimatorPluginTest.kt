/*
 * Tests the pose estimation module together with its camera frame processor plugin and the pose
 * overlay view. Frames are dropped until the module is started; once started, results can be
 * polled exactly once and are drawn on the current overlay, scaled to the view and mirrored when
 * the camera flip is set. Classification labels appear only when the module was started with
 * classification on. setUp launches the app and looks up the module before every test.
 */
package com.zenlefen.reactnative.bridge

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import com.facebook.react.uimanager.ThemedReactContext
import com.mrousavy.camera.frameprocessor.FrameProcessorPlugin
import com.zenlefen.ARMS_DOWN
import com.zenlefen.call
import com.zenlefen.jsLog
import com.zenlefen.awaitJs
import com.zenlefen.launch
import com.zenlefen.module
import com.zenlefen.poseFrame
import com.zenlefen.processOffMainThread
import com.zenlefen.reactContext
import com.zenlefen.reactnative.views.VkPoseOverlayManager
import com.zenlefen.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class VkPoseEstimatorPluginTest {
    private lateinit var module: VkPoseEstimatorPlugin

    @Before
    fun setUp() {
        launch()
        module = module(VkPoseEstimatorPlugin.REACT_CLASS)
    }

    @Test
    fun startStopAndPosition() {
        // The log order shows good_position false is emitted before started true.
        assertEquals(true, call { module.start(true, it) }.value)
        assertTrue(awaitJs("emit started true"))
        assertEquals(listOf("emit good_position false", "emit started true"), jsLog())
        // A second start while running resolves false.
        assertEquals(false, call { module.start(false, it) }.value)
        assertEquals(false, call { module.isGoodPosition(it) }.value)
        call { module.stop(it) }
        assertTrue(awaitJs("emit stopped true"))
    }

    @Test
    fun framesReachOverlayAndResultIsHandedOutOnce() {
        val overlay = VkPoseOverlayManager().createView(7, ThemedReactContext(reactContext(), reactContext()))
        // Creating an overlay view makes it the one returned by current().
        assertSame(overlay, VkPoseOverlayManager.current())
        // 200 by 240 is half of the 400 by 480 frame, which sets the half-size drawing checked
        // below.
        overlay.layout(0, 0, 200, 240)
        val plugin = FrameProcessorPlugin.getPlugin(VkPoseEstimatorFramePlugin.NAME)
        // Before start the plugin returns null for the frame.
        assertNull(plugin.callback(poseFrame(ARMS_DOWN), arrayOf()))   // not started: dropped
        call { module.start(false, it) }
        plugin.callback(poseFrame(ARMS_DOWN), arrayOf())
        var result: PoseProcessResult = PoseProcessResult.NotAvailable
        // Polls until a result is available and keeps it; the next poll finds NotAvailable, so
        // each result is handed out once.
        assertTrue(waitFor { module.pollResult().also { result = it } is PoseProcessResult.Available })
        assertEquals(PoseProcessResult.NotAvailable, module.pollResult())
        val pose = (result as PoseProcessResult.Available).result!!
        // The nose landmark stays in frame coordinates, at x 200.
        assertEquals(200f, pose.pose.getPoseLandmark(0)!!.position.x)
        assertEquals(400 to 480, overlay.imageWidth to overlay.imageHeight)
        // Drawn at half size: the nose dot (200, 100) lands at (100, 50).
        val drawn = Bitmap.createBitmap(200, 240, Bitmap.Config.ARGB_8888)
        overlay.draw(Canvas(drawn))
        assertEquals(Color.WHITE, drawn.getPixel(100, 50))

        call { module.setCameraFlip(true, it) }
        val flipped = module.processOffMainThread(poseFrame(ARMS_DOWN))!!
        // Element 10 becomes the frame width less its unflipped value: 400 - 180 = 220.
        assertEquals(400f - 180f, flipped.getStudentJointPosArray()[10])   // right shoulder, mirrored
        // A -1 entry stays -1 when flipped instead of becoming 401.
        assertEquals(-1f, flipped.getStudentJointPosArray()[2])   // right eye, not found: stays missing
        assertTrue(overlay.isImageFlipped)
    }

    @Test
    fun classificationOnlyWhenStartedWithIt() {
        call { module.start(true, it) }
        val classified = module.processOffMainThread(poseFrame(ARMS_DOWN))!!
        // Each classification entry starts with the label followed by " : ".
        assertTrue(classified.classificationResult.first().startsWith("arms_down : "))
        call { module.stop(it) }
        call { module.start(false, it) }
        assertEquals(emptyList<String>(), module.processOffMainThread(poseFrame(ARMS_DOWN))!!.classificationResult)
    }

    @Test
    fun pausedOrStoppedFramesAreDropped() {
        // Without start, enqueueFrame refuses the frame and processing gives null.
        assertFalse(module.enqueueFrame(poseFrame(ARMS_DOWN)))
        assertNull(module.processOffMainThread(poseFrame(ARMS_DOWN)))
    }
}
