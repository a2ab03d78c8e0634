/*
 * Flipper initialization hook with an empty body; both arguments are ignored.
 */
package com.zenlefen

import android.content.Context
import com.facebook.react.ReactInstanceManager

object ReactNativeFlipper {
    fun initializeFlipper(context: Context?, reactInstanceManager: ReactInstanceManager?) {

    }
}
