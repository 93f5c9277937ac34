package com.dev.meathome

import android.app.TaskStackBuilder
import android.os.Bundle
import android.os.UserHandle
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject

/**
 * Robolectric records no screen that a TaskStackBuilder starts; this starts its last one the way
 * Robolectric records.
 */
@Implements(TaskStackBuilder::class)
class RecordingTaskStackBuilder {
    @RealObject
    lateinit var real: TaskStackBuilder

    @Implementation
    fun startActivities(options: Bundle?, user: UserHandle) =
        RuntimeEnvironment.getApplication().startActivity(real.intents.last())
}
