// Stands in for the screens of a client app behind kmm.apps.platform.Navigator (the app that uses
// ClientMainConfiguration is not in this project): it shows nothing and records what it is asked to show.
package com.fenmetix.stubs.client

import com.fenmetix.kmm.apps.platform.Navigator
import com.fenmetix.kmm.system.mvi.feature.Feature
import java.util.concurrent.CopyOnWriteArrayList

class RecordingNavigator : Navigator {
    /** The views asked for by navigate, oldest first. */
    val shown = CopyOnWriteArrayList<Navigator.View>()
    /** The features asked for by transitionModal (login, register), oldest first. */
    val modals = CopyOnWriteArrayList<Feature<*, *, *>>()

    override fun navigate(to: Navigator.View) {
        shown.add(to)
    }

    override fun transitionModal(to: Feature<*, *, *>) {
        modals.add(to)
    }
}
