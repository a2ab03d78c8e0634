/*
 * Exposes a React Native native module that shows a popup toast pinned to the top of the screen,
 * built from a JavaScript options map. show creates a new EasyWindow and gets a filled-in layout
 * from getContainerView. Then, on the UI thread, it cancels the previous window, sets duration,
 * gravity, offset, animation and tap-to-dismiss, and shows the new one. The toastWindow field
 * carries the latest window between calls, so each new toast replaces the one before it.
 */
package com.zenlefen.reactnative.bridge

import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.view.Gravity
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.bridge.UiThreadUtil
import com.hjq.window.EasyWindow
import com.zenlefen.training.R

class VkToastMessage(private val reactContext: ReactApplicationContext) :
    ReactContextBaseJavaModule(reactContext) {

        override fun getName(): String {
            return REACT_CLASS
        }

        /**
         * Holds the window from the most recent show call; it stays uninitialized until the first
         * call, which is why show checks isInitialized before reading it.
         */
        private lateinit var toastWindow: EasyWindow<*>

        @ReactMethod
        fun show(option: ReadableMap) {
            // Keeps the earlier window before the field is overwritten so the UI-thread block can
            // still cancel it; on the first call there is none and this is null.
            val previousWindow = if (::toastWindow.isInitialized) toastWindow else null
            toastWindow = EasyWindow<EasyWindow<*>>(currentActivity)
            // Inflation and view setup run here on the calling thread, before the UI-thread block
            // is posted.
            val containerView = getContainerView(R.layout.toast_message_view, option)
            UiThreadUtil.runOnUiThread {
                //simple message
                previousWindow?.cancel()
                toastWindow.setDuration(4000)
                toastWindow.setContentView(containerView)
                toastWindow.setGravity(Gravity.TOP)
                //margin offset
                toastWindow.setYOffset(48)
                toastWindow.setAnimStyle(R.style.ToastMessageTopAnim)
                toastWindow.setOutsideTouchable(true)
                /** 设置 View 的点击监听 */
                toastWindow.setOnClickListener(R.id.toast_message_view) { toast: EasyWindow<*>, view: LinearLayout? ->
                 toast.cancel()
                }

                // Shown only after every setting above is applied; tapping the root view with id
                // toast_message_view cancels the window before its duration ends.
                toastWindow.show()
            }
        }

        /**
         * Inflates layoutId with no parent and fills it from option; the unchecked casts require
         * the root to be a LinearLayout whose background is a GradientDrawable, otherwise a
         * ClassCastException is thrown.
         */
        private fun getContainerView(layoutId: Int, option: ReadableMap): LinearLayout {
            val layout: LinearLayout = LayoutInflater.from(reactContext).inflate(layoutId, null) as LinearLayout

            // 设置 Toast 背景色
            val gradientDrawable: GradientDrawable = layout.background as GradientDrawable
            val backgroundColor:Int = Color.parseColor("#EDEDED")
            // Giving both gradient stops the same color renders a solid fill.
            gradientDrawable.setColors(intArrayOf(backgroundColor, backgroundColor))
            val messageView = layout.findViewById<TextView>(R.id.message)
            val icon: ImageView = layout.findViewById<ImageView>(R.id.icon)
            // A null message leaves the layout's default text and typeface untouched.
            val message = option.getString("message")
            //message
            if (message != null) {
                // The font is loaded from app assets anew on every call that has a message.
                val tf: Typeface = Typeface.createFromAsset(
                    reactContext.assets,
                    "fonts/Pretendard-SemiBold.ttf"
                )
                messageView.typeface = tf
                messageView.text = message
            }

            val type = option.getString("type")
            //icon
            if (type != null) {
                // Any unlisted type, such as "success" or a misspelling, falls to the success
                // icon, while a null type keeps the layout's default icon.
                when(type) {
                    "danger" -> icon.setImageResource(R.drawable.ic_toast_error)
                    "info" -> icon.setImageResource(R.drawable.ic_toast_info)
                    "warning" -> icon.setImageResource(R.drawable.ic_toast_warning)
                    else -> {
                        icon.setImageResource(R.drawable.ic_toast_success)
                    }
                }
            }
            // Returned without a parent so show can hand it to the window as its content view.
            return layout
        }

    companion object {
        /**
         * Name under which JavaScript looks up this module, returned by getName.
         */
        const val REACT_CLASS = "VkToastMessage"
    }
}
