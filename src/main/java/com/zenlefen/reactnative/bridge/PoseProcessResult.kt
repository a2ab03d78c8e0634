/*
 * Separates a finished frame, whose result may be null, from none yet.
 */
package com.zenlefen.reactnative.bridge

import com.zenlefen.onbeat.data.PoseWithClassification

sealed class PoseProcessResult {
    class Available(
        val result: PoseWithClassification?
    ) : PoseProcessResult()

    object NotAvailable : PoseProcessResult()
}
