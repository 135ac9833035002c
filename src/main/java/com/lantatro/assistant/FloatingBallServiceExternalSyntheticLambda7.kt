/*
 * Delays a call to FloatingBallService.runPostedTask until this runnable runs. It passes the
 * stored index, service, strings and references through unchanged.
 */
package com.lantatro.assistant

import kotlin.jvm.internal.Ref

// Runnable that hands its captured values back to FloatingBallService.
class FloatingBallServiceExternalSyntheticLambda7(
    val index: Int,
    val service: FloatingBallService,
    val firstRef: Ref.ObjectRef<*>,
    val first: String,
    val second: String,
    val secondRef: Ref.ObjectRef<*>,
) : Runnable {
    override fun run() {
        FloatingBallService.runPostedTask(index, service, firstRef, first, second, secondRef)
    }
}
