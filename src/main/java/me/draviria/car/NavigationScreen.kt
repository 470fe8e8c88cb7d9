/*
 * Mirrors the shared CarState route and turn data onto the head unit. The MapRenderer draws onto
 * the car Surface, and the NavigationTemplate built in onGetTemplate shows the current step, the
 * next step and the arrival estimate. A CarState listener redraws the map at once on every change
 * but rebuilds the template at most about once a second. onCreate attaches the surface callback
 * and the listener and marks the car as connected, and onDestroy undoes each of these. Each
 * template build also reports navigation start or end to the host and may raise a hazard alert.
 */
package me.draviria.car

import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import androidx.car.app.AppManager
import androidx.car.app.CarContext
import androidx.car.app.CarToast
import androidx.car.app.Screen
import androidx.car.app.model.Action
import androidx.car.app.model.ActionStrip
import androidx.car.app.model.Alert
import androidx.car.app.model.CarIcon
import androidx.car.app.model.CarText
import androidx.car.app.model.DateTimeWithZone
import androidx.car.app.model.Distance
import androidx.car.app.model.Template
import androidx.car.app.navigation.NavigationManager
import androidx.car.app.navigation.NavigationManagerCallback
import androidx.car.app.navigation.model.Maneuver
import androidx.car.app.navigation.model.MessageInfo
import androidx.car.app.navigation.model.NavigationTemplate
import androidx.car.app.navigation.model.RoutingInfo
import androidx.car.app.navigation.model.Step
import androidx.car.app.navigation.model.TravelEstimate
import androidx.core.graphics.drawable.IconCompat
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import java.util.TimeZone

/**
 * Head-unit navigation screen. Draws the map on the Surface (SurfaceCallback) and overlays the
 * live turn state using Android Auto's NavigationTemplate + TravelEstimate.
 * The route is set from the phone ([CarState]).
 */
class NavigationScreen(carContext: CarContext) : Screen(carContext), DefaultLifecycleObserver {

    private val navigationManager = carContext.getCarService(NavigationManager::class.java)
    private val renderer = MapRenderer(carContext)
    /**
     * Tracks whether navigationStarted has been reported, so the host gets start and end calls
     * only when that state changes.
     */
    private var navigating = false

    /**
     * Runs on every CarState change: the map redraws straight away, while template refreshes go
     * through the throttle.
     */
    private val onChange: () -> Unit = {
        renderer.requestRender()
        invalidateThrottled()
    }
    private var lastInvalidate = 0L
    /**
     * True while a delayed invalidate is queued, so a burst of changes queues at most one.
     */
    private var pending = false
    private val main = Handler(Looper.getMainLooper())

    init {
        lifecycle.addObserver(this)
        // Registered in init, before any lifecycle callback, so head-unit stop or auto-drive
        // requests reach CarState as soon as the screen exists.
        navigationManager.setNavigationManagerCallback(object : NavigationManagerCallback {
            // Forward the head unit's auto-drive and stop requests to the shared state.
            override fun onAutoDriveEnabled() = CarState.requestAutoDrive()
            override fun onStopNavigation() = CarState.requestEnd()
        })
    }

    override fun onCreate(owner: LifecycleOwner) {
        // Draw the map on the Surface.
        carContext.getCarService(AppManager::class.java).setSurfaceCallback(renderer)
        CarState.addListener(onChange)
        CarState.setConnected(true)
    }

    override fun onDestroy(owner: LifecycleOwner) {
        CarState.removeListener(onChange)
        CarState.setConnected(false)
        // Ends the host session only if one was started, so the host never gets an unmatched end.
        if (navigating) navigationManager.navigationEnded()
        navigationManager.clearNavigationManagerCallback()
        renderer.release()
    }

    private fun invalidateThrottled() {
        val now = SystemClock.elapsedRealtime()
        // Example: if the last refresh was 400 ms ago, due is 600, so one refresh is posted for
        // 600 ms later and further changes in that gap are absorbed by pending.
        val due = 1000 - (now - lastInvalidate)
        if (due <= 0) {
            lastInvalidate = now; invalidate()
        } else if (!pending) {
            pending = true
            main.postDelayed({
                // The timestamp is taken when the delayed refresh actually fires, so the next
                // one-second window starts from then.
                pending = false; lastInvalidate = SystemClock.elapsedRealtime(); invalidate()
            }, due)
        }
    }

    private fun syncNavigation(active: Boolean) {
        if (active && !navigating) {
            navigationManager.navigationStarted(); navigating = true
        } else if (!active && navigating) {
            navigationManager.navigationEnded(); navigating = false
        }
    }

    override fun onGetTemplate(): Template {
        val route = CarState.route
        val nav = CarState.nav
        // Navigation counts as active only with both a route and nav data and before arrival;
        // arrival ends the host session even though the route remains.
        val active = route != null && nav != null && !nav.arrived
        syncNavigation(active)

        val strip = ActionStrip.Builder().addAction(
            if (active) {
                Action.Builder().setTitle("Završi").setOnClickListener { CarState.requestEnd() }.build()
            } else {
                Action.Builder().setTitle("Draviria").setOnClickListener {
                    CarToast.makeText(carContext, "Rutu pokrenite na telefonu: Plan puta, pa Kreni", CarToast.LENGTH_LONG).show()
                }.build()
            }
        ).build()

        val builder = NavigationTemplate.Builder().setActionStrip(strip)
        if (route != null && nav != null) {
            when {
                // On arrival only a message with the destination is shown, with no step or travel
                // estimate.
                nav.arrived -> builder.setNavigationInfo(
                    MessageInfo.Builder("Stigli ste").setText(route.to).build()
                )
                else -> {
                    val rib = RoutingInfo.Builder()
                        .setCurrentStep(step(nav), distance(nav.toNextM))
                        .apply { nav.then?.let { setNextStep(Step.Builder(it).build()) } }
                        .build()
                    builder.setNavigationInfo(rib)
                    builder.setDestinationTravelEstimate(estimate(nav))
                    // Runs on every template build, so repeats within the same distance buckets
                    // are held back by the firstTime check in showHazard.
                    nav.hazard?.let { showHazard(it) }
                }
            }
        } else {
            builder.setNavigationInfo(
                MessageInfo.Builder("Pokrenite navigaciju na telefonu").setText("Plan puta, pa Kreni").build()
            )
        }
        return builder.build()
    }

    private fun step(nav: NavData): Step {
        val m = ManeuverMap.from(nav.maneuverType, nav.modifier, nav.exit)
        val icon = CarIcon.Builder(IconCompat.createWithResource(carContext, m.icon)).build()
        val mb = Maneuver.Builder(m.type).setIcon(icon)
        if (m.roundaboutExit != null) mb.setRoundaboutExitNumber(m.roundaboutExit)
        return Step.Builder(
            CarText.Builder(nav.instruction).addVariant(nav.instructionShort).build()
        ).setManeuver(mb.build()).apply { nav.road?.let { setRoad(it) } }.build()
    }

    /**
     * Example: 850 m is shown in rounded meters, while 2345 m becomes 2.345 km in the one-decimal
     * kilometer unit.
     */
    private fun distance(m: Double): Distance =
        if (m < 1000) Distance.create(TileMath.roundMeters(m), Distance.UNIT_METERS)
        else Distance.create(m / 1000.0, Distance.UNIT_KILOMETERS_P1)

    private fun estimate(nav: NavData): TravelEstimate =
        TravelEstimate.Builder(
            Distance.create(nav.remainingM / 1000.0, Distance.UNIT_KILOMETERS_P1),
            DateTimeWithZone.create(System.currentTimeMillis() + (nav.remainingS * 1000).toLong(), TimeZone.getDefault())
        ).setRemainingTimeSeconds(nav.remainingS.toLong()).build()

    /** A hazard ahead: as a head-up Alert on API 5+, else a toast. Rate-limited. */
    private fun showHazard(h: HazardInfo) {
        // Hazards further than 600 m ahead are ignored; they can be shown on a later build once
        // they are closer.
        if (h.aheadM > 600) return
        // The key groups a hazard by kind, title, whole kilometers ahead and 2 km steps of the
        // remaining route. Example: 450 m ahead with 5300 m left gives "kind:title:0:2".
        val throttle = "${h.kind}:${h.title}:${(h.aheadM / 1000).toInt()}:${CarState.nav?.let { (it.remainingM / 2000).toInt() }}"
        if (!CarState.firstTime(throttle)) return
        // Rounds to the nearest 50 m, for example 437 becomes 8.74 × 50, which rounds to 9 × 50 =
        // 450.
        val rounded = (Math.round(h.aheadM / 50) * 50).toInt()
        val line = "${h.title} za $rounded m"
        if (carContext.carAppApiLevel >= 5) {
            // The alert id comes from the title's hash, so hazards with the same title share an
            // id. The alert lasts 6000 ms.
            val alert = Alert.Builder(h.title.hashCode(), CarText.create(h.title), 6000)
                .setSubtitle(CarText.create("za $rounded m"))
                .setIcon(
                    CarIcon.Builder(
                        IconCompat.createWithResource(
                            carContext, if (h.kind == "radar") R.drawable.ic_camera else R.drawable.ic_warning
                        )
                    ).build()
                )
                .build()
            carContext.getCarService(AppManager::class.java).showAlert(alert)
        } else {
            CarToast.makeText(carContext, line, CarToast.LENGTH_LONG).show()
        }
    }
}
