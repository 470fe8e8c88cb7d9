/*
 * Robolectric tests that drive DraviriaCarModule with JS-shaped maps, as the phone would, and
 * check what a HeadUnit records: templates, toasts, alerts, navigation start and end counts, the
 * events heard by JS, and pixels on the map surface. Most tests connect first: the module is
 * created with a listener that collects event names, then a head unit is built at a chosen car API
 * level. tearDown closes the car, destroys the module and calls CarState.end(). CarState is a
 * singleton, so without that call the route, the guidance and the seen keys would carry over into
 * the next test.
 */
package me.draviria.car

import android.content.pm.ApplicationInfo
import android.graphics.Bitmap
import android.graphics.Color
import androidx.car.app.OnDoneCallback
import androidx.car.app.model.Distance
import androidx.car.app.navigation.model.Maneuver
import androidx.car.app.navigation.model.MessageInfo
import androidx.car.app.navigation.model.NavigationTemplate
import androidx.car.app.navigation.model.RoutingInfo
import androidx.car.app.validation.HostValidator
import com.sun.net.httpserver.HttpServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLooper
import java.io.ByteArrayOutputStream
import java.net.InetSocketAddress
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/** The jobs, through the service, its session and screen on app-testing's host, and the module. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class CarAppTest {
    private val module = DraviriaCarModule()
    /**
     * Event names in the order they reach JS. The event bodies are ignored.
     */
    private val heard = mutableListOf<String>()
    private lateinit var car: HeadUnit

    /**
     * The middle point holds a single number, and setRouteDropsBadPoints expects setRoute to leave
     * it out. The numbers are plain Ints, as JS may send them, and fromJs converts them to Double.
     */
    private val route = mapOf(
        "from" to "Trg nezavisnosti", "to" to "Delta City", "distance_m" to 1900, "duration_s" to 330,
        "points" to listOf(listOf(42.4411, 19.2625), listOf(7), listOf(42.4330, 19.2480)),
        "hazards" to listOf(mapOf("lat" to 42.4352, "lon" to 19.2520, "title" to "Radar", "kind" to "radar")),
    )

    /**
     * The Map plus operator lets a later pair replace a default. For example, update("toNext_m" to
     * 2345) replaces the 437.
     */
    private fun update(vararg change: Pair<String, Any?>) = mapOf(
        "instruction" to "Skrenite lijevo", "instructionShort" to "Lijevo", "toNext_m" to 437,
        "remaining_m" to 2345, "remaining_s" to 330, "then" to "Pravo", "road" to "Njegoševa",
        "maneuver" to mapOf("type" to "turn", "modifier" to "left"),
    ) + change

    /**
     * The listener is set and the module is created before the HeadUnit is built.
     * connectsAndCloses expects "onConnect" to have been heard by the time this returns.
     */
    private fun connect(apiLevel: Int = 7) {
        module.eventListener = { name, _ -> heard += name }
        module.create()
        car = HeadUnit(apiLevel)
    }

    /**
     * Sends the route first and then an update.
     */
    private fun navigate(vararg change: Pair<String, Any?>) {
        module.call("setRoute", route)
        module.call("updateNavigation", update(*change))
    }

    /**
     * template() first idles the main looper for one second, so a throttled refresh has been added
     * to the list.
     */
    private fun info() = (car.template() as NavigationTemplate).navigationInfo

    /**
     * Reads the newest recorded template without waiting for the throttle. It fails unless exactly
     * one action has this title. It then idles the main looper so that work posted by the click
     * runs.
     */
    private fun tap(title: String) {
        val actions = (car.templates.last() as NavigationTemplate).actionStrip!!.actions
        actions.single { it.title.toString() == title }.onClickDelegate!!.sendClick(object : OnDoneCallback {})
        ShadowLooper.idleMainLooper()
    }

    @After
    fun tearDown() {
        // Guarded because the tile cache test never connects, so car is never set.
        if (::car.isInitialized) car.close()
        module.destroy()
        CarState.end()
    }

    @Test
    fun connectsAndCloses() {
        connect()
        assertEquals(listOf("onConnect"), heard)
        assertEquals(true, module.call("isConnected"))
        // The screen registers MapRenderer with the head unit's AppManager as its surface
        // callback.
        assertTrue(car.surfaceCallback is MapRenderer)
        // This build is not debuggable: only the library's sample hosts are allowed.
        assertTrue("com.google.android.projection.gearhead" in car.service.createHostValidator().allowedHosts)
        // createHostValidator is read again after the flag changes, which shows that the choice
        // depends on the current FLAG_DEBUGGABLE.
        car.service.applicationInfo.flags = car.service.applicationInfo.flags or ApplicationInfo.FLAG_DEBUGGABLE
        assertSame(HostValidator.ALLOW_ALL_HOSTS_VALIDATOR, car.service.createHostValidator())

        navigate()
        car.template()
        // Closing after a route has been sent ends navigation once, sends onDisconnect and reports
        // disconnected.
        car.close()
        assertEquals(listOf("onConnect", "onDisconnect"), heard)
        assertEquals(false, module.call("isConnected"))
        assertEquals(1, car.navigation.navigationEndedCount)
        // Renderer threads are found by their name. Each gets up to 5 s to finish, so the test
        // proves that closing stops the map thread.
        val renderers = Thread.getAllStackTraces().keys.filter { it.name == "draviria-mapa" }
        renderers.forEach { it.join(5000) }
        assertFalse(renderers.any { it.isAlive })
    }

    @Test
    fun idleScreenAndItsToast() {
        connect()
        val info = info() as MessageInfo
        assertEquals("Pokrenite navigaciju na telefonu", info.title.toString())
        assertEquals("Plan puta, pa Kreni", info.text.toString())
        // Tapping the idle screen's action shows a toast rather than starting anything on the car.
        tap("Draviria")
        assertEquals(listOf("Rutu pokrenite na telefonu: Plan puta, pa Kreni"), car.toasts)
    }

    @Test
    fun setRouteDropsBadPointsAndRefreshesOncePerSecond() {
        connect()
        val shown = car.templates.size
        module.call("setRoute", route)
        // Two setRoute calls within one throttle window lead, after one second of idling, to
        // exactly one new template: shown + 1.
        module.call("setRoute", route)
        car.template()
        assertEquals(shown + 1, car.templates.size)
        assertEquals(listOf(LatLon(42.4411, 19.2625), LatLon(42.4330, 19.2480)), CarState.route!!.points)
        assertEquals(listOf(HazardPoint(42.4352, 19.2520, "Radar", "radar")), CarState.route!!.hazards)
    }

    @Test
    fun guidanceShowsStepDistanceAndEstimate() {
        connect()
        navigate()
        val info = info() as RoutingInfo
        val step = info.currentStep!!
        assertEquals("Skrenite lijevo", step.cue.toString())
        assertEquals(listOf("Lijevo"), step.cue!!.variants.map { it.toString() })
        assertEquals(Maneuver.TYPE_TURN_NORMAL_LEFT, step.maneuver!!.type)
        assertEquals("Njegoševa", step.road.toString())
        // A toNext_m of 437 is shown as 440 metres, matching TileMath.roundMeters(437.0) in
        // RulesTest.
        assertEquals(Distance.create(440.0, Distance.UNIT_METERS), info.currentDistance)
        assertEquals("Pravo", info.nextStep!!.cue.toString())
        val estimate = (car.templates.last() as NavigationTemplate).destinationTravelEstimate!!
        // A remaining_m of 2345 becomes 2.345 in UNIT_KILOMETERS_P1.
        assertEquals(Distance.create(2.345, Distance.UNIT_KILOMETERS_P1), estimate.remainingDistance)
        assertEquals(330L, estimate.remainingTimeSeconds)

        // A toNext_m of 2345 switches the step distance to kilometres too, with no rounding.
        module.call("updateNavigation", update("toNext_m" to 2345))
        assertEquals(Distance.create(2.345, Distance.UNIT_KILOMETERS_P1), (info() as RoutingInfo).currentDistance)
        // Two updates, but navigation is reported started only once.
        assertEquals(1, car.navigation.navigationStartedCount)
    }

    @Test
    fun arrivalShowsDestinationAndEndsNavigation() {
        connect()
        navigate()
        car.template()
        // arrived replaces the guidance with a message that carries the route's "to" and ends
        // navigation once.
        module.call("updateNavigation", update("arrived" to true))
        val info = info() as MessageInfo
        assertEquals("Stigli ste", info.title.toString())
        assertEquals("Delta City", info.text.toString())
        assertEquals(1, car.navigation.navigationEndedCount)
    }

    @Test
    fun hazardAheadAlertsOnceWithinItsBound() {
        connect()
        // An ahead_m of 437 is shown in the subtitle as 450 m. The radar kind picks ic_camera.
        navigate("hazard" to mapOf("title" to "Radar", "ahead_m" to 437, "kind" to "radar"))
        car.template()
        val alert = car.alerts.single()
        assertEquals("Radar", alert.title.toString())
        assertEquals("za 450 m", alert.subtitle.toString())
        assertEquals(R.drawable.ic_camera, alert.icon!!.icon!!.resId)
        // The same hazard, now closer at 380 m, does not raise a second alert.
        module.call("updateNavigation", update("hazard" to mapOf("title" to "Radar", "ahead_m" to 380, "kind" to "radar")))
        car.template()
        // A new hazard at 650 m raises no alert yet, so the count stays at 1.
        module.call("updateNavigation", update("hazard" to mapOf("title" to "Rupa", "ahead_m" to 650, "kind" to "pothole")))
        car.template()
        assertEquals(1, car.alerts.size)
        // At 590 m the same hazard does alert, so the bound lies between 590 and 650. The pothole
        // kind gets ic_warning.
        module.call("updateNavigation", update("hazard" to mapOf("title" to "Rupa", "ahead_m" to 590, "kind" to "pothole")))
        car.template()
        assertEquals(R.drawable.ic_warning, car.alerts.last().icon!!.icon!!.resId)
    }

    @Test
    fun hazardIsAToastBelowApi5() {
        // With car API level 4, the same hazard becomes a toast that joins title and subtitle, and
        // no alert is shown.
        connect(apiLevel = 4)
        navigate("hazard" to mapOf("title" to "Radar", "ahead_m" to 437, "kind" to "radar"))
        car.template()
        assertEquals(listOf("Radar za 450 m"), car.toasts)
        assertTrue(car.alerts.isEmpty())
    }

    @Test
    fun endingFromPhoneAndHeadUnit() {
        connect()
        navigate()
        car.template()
        // The end action, the head unit's stop and auto-drive only send events to JS. The route
        // stays until JS calls endNavigation.
        tap("Završi")
        car.navigation.navigationManagerCallback!!.onStopNavigation()
        car.navigation.navigationManagerCallback!!.onAutoDriveEnabled()
        assertEquals(listOf("onConnect", "onEndRequested", "onEndRequested", "onAutoDrive"), heard)

        module.call("endNavigation")
        assertEquals("Pokrenite navigaciju na telefonu", (info() as MessageInfo).title.toString())
        assertEquals(1, car.navigation.navigationEndedCount)
        assertNull(CarState.route)
    }

    @Test
    fun mapDrawsTheRouteOnTheSurface() {
        connect()
        // The surface is attached before the route is set, and drawn() then idles the renderer's
        // looper so the frame is in the bitmap.
        val screen = car.attachSurface()
        module.call("setRoute", route)
        car.drawn()
        // North-up preview centred on the route's first point.
        assertEquals(Color.rgb(37, 99, 235), screen.getPixel(400, 240))
    }

    @Test
    fun tileCacheDownloadsOncePerUrlAndRetriesFailures() {
        // A 256x256 red PNG, served only at /tile/3/2/5. Every other path gets a 404 with no body,
        // because the length is -1.
        val png = ByteArrayOutputStream().also {
            Bitmap.createBitmap(256, 256, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.RED) }.compress(Bitmap.CompressFormat.PNG, 100, it)
        }.toByteArray()
        val paths = CopyOnWriteArrayList<String>()
        // Port 0 lets the system pick a free port, which is read back for the template.
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/") { exchange ->
            paths += exchange.requestURI.path
            val found = exchange.requestURI.path == "/tile/3/2/5"
            exchange.sendResponseHeaders(if (found) 200 else 404, if (found) png.size.toLong() else -1)
            exchange.responseBody.use { if (found) it.write(png) }
        }
        server.start()
        try {
            val loaded = CountDownLatch(1)
            val tiles = TileCache { loaded.countDown() }
            // get(template, 3, 5, 2) requests /tile/3/2/5, so get's second and third arguments
            // appear in the URL in reverse order.
            val template = "http://127.0.0.1:${server.address.port}/tile/%d/%d/%d"
            // The first get returns null while the download runs. The repeated get does not start
            // another download: paths ends up with one entry.
            assertNull(tiles.get(template, 3, 5, 2))
            tiles.get(template, 3, 5, 2)
            assertTrue(loaded.await(10, TimeUnit.SECONDS))
            assertEquals(Color.RED, tiles.get(template, 3, 5, 2)!!.getPixel(0, 0))
            assertEquals(listOf("/tile/3/2/5"), paths)

            // The 404 tile keeps returning null. Asking again for up to 10 s must lead to a second
            // request, so a failure is retried rather than remembered.
            val deadline = System.currentTimeMillis() + 10_000
            while (paths.count { it == "/tile/3/2/6" } < 2 && System.currentTimeMillis() < deadline) {
                assertNull(tiles.get(template, 3, 6, 2))
                Thread.sleep(20)
            }
            assertEquals(2, paths.count { it == "/tile/3/2/6" })
            // The cache is shut down before the server stops in finally.
            tiles.shutdown()
        } finally {
            server.stop(0)
        }
    }
}
