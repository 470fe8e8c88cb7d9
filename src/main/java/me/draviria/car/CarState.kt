package me.draviria.car

import java.util.Collections
import java.util.concurrent.CopyOnWriteArrayList

/**
 * State shared by the phone side ([DraviriaCarModule], on the JavaScript thread) and the car side
 * ([NavigationScreen], [MapRenderer], on the car's main thread).
 */
object CarState {
    @Volatile var route: RouteData? = null
        private set
    @Volatile var nav: NavData? = null
        private set
    @Volatile var connected = false
        private set
    // The module's event sender; with none, events are dropped.
    @Volatile private var emitter: ((String) -> Unit)? = null
    private val listeners = CopyOnWriteArrayList<() -> Unit>()
    private val seen = Collections.synchronizedSet(mutableSetOf<String>())

    fun setEmitter(emitter: ((String) -> Unit)?) { this.emitter = emitter }

    fun addListener(listener: () -> Unit) { listeners.add(listener) }

    fun removeListener(listener: () -> Unit) { listeners.remove(listener) }

    fun setRoute(route: RouteData) { this.route = route; changed() }

    fun update(nav: NavData) { this.nav = nav; changed() }

    /** Clears the route and the guidance, and forgets the keys of [firstTime]. */
    fun end() {
        route = null; nav = null; seen.clear(); changed()
    }

    fun setConnected(connected: Boolean) {
        this.connected = connected
        emit(if (connected) "onConnect" else "onDisconnect")
    }

    fun requestEnd() = emit("onEndRequested")

    fun requestAutoDrive() = emit("onAutoDrive")

    /** True the first time [key] is seen, false after that. */
    fun firstTime(key: String): Boolean = seen.add(key)

    private fun emit(event: String) { emitter?.invoke(event) }

    private fun changed() = listeners.forEach { it() }
}
