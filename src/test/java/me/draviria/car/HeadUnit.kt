package me.draviria.car

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Rect
import android.view.Surface
import androidx.car.app.AppManager
import androidx.car.app.HandshakeInfo
import androidx.car.app.HostDispatcher
import androidx.car.app.ScreenManager
import androidx.car.app.SurfaceCallback
import androidx.car.app.SurfaceContainer
import androidx.car.app.model.Alert
import androidx.car.app.model.Template
import androidx.car.app.navigation.NavigationManager
import androidx.car.app.testing.SessionController
import androidx.car.app.testing.TestCarContext
import androidx.car.app.testing.navigation.TestNavigationManager
import androidx.lifecycle.Lifecycle
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

/**
 * Plays Android Auto's head unit for the tests and the example: binds the service, gives the car
 * context its car API level, runs the session up to a resumed NavigationScreen, and records what
 * the head unit is shown (templates, toasts, alerts, the map's surface).
 */
class HeadUnit(apiLevel: Int = 7) {
    val service: DraviriaCarAppService = Robolectric.buildService(DraviriaCarAppService::class.java).create().also { it.bind() }.get()
    val carContext: TestCarContext = TestCarContext.createCarContext(service)
    val templates = mutableListOf<Template>()
    val toasts = mutableListOf<String>()
    val alerts = mutableListOf<Alert>()
    var surfaceCallback: SurfaceCallback? = null
    val navigation get() = carContext.getCarService(NavigationManager::class.java) as TestNavigationManager
    val screen get() = carContext.getCarService(ScreenManager::class.java).top as NavigationScreen
    private val session: SessionController

    init {
        carContext.updateHandshakeInfo(HandshakeInfo(carContext.packageName, apiLevel))
        // The host asks for the screen's template when it is told that the template changed.
        carContext.overrideCarService(AppManager::class.java, object : AppManager(carContext, HostDispatcher(), carContext.lifecycleOwner.lifecycle) {
            override fun setSurfaceCallback(callback: SurfaceCallback?) { surfaceCallback = callback }
            override fun invalidate() { templates += screen.onGetTemplate() }
            override fun showToast(text: CharSequence, duration: Int) { toasts += text.toString() }
            override fun showAlert(alert: Alert) { alerts += alert }
        })
        session = SessionController(service.onCreateSession(), carContext, Intent()).moveToState(Lifecycle.State.RESUMED)
        carContext.lifecycleOwner.registry.currentState = Lifecycle.State.RESUMED
        templates += screen.onGetTemplate()
    }

    /** The screen's template after the one-second refresh throttle has passed. */
    fun template(): Template {
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        return templates.last()
    }

    /** Destroys the session and, as the car context's lifecycle ends, the screen. */
    fun close() {
        carContext.lifecycleOwner.registry.currentState = Lifecycle.State.DESTROYED
        session.moveToState(Lifecycle.State.DESTROYED)
    }

    /** Gives the map a surface of [width] x [height] px that draws into the returned bitmap. */
    fun attachSurface(width: Int = 800, height: Int = 480, dpi: Int = 160): Bitmap {
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        val surface = object : Surface() {
            override fun isValid() = true
            override fun lockCanvas(inOutDirty: Rect?) = Canvas(bitmap)
            override fun unlockCanvasAndPost(canvas: Canvas) {}
        }
        surfaceCallback!!.onSurfaceAvailable(SurfaceContainer(surface, width, height, dpi))
        return bitmap
    }

    /** Waits until the map renderer's thread has drawn every frame asked for. */
    fun drawn() = ShadowLooper.getAllLoopers().filter { it.thread.name == "draviria-mapa" && it.thread.isAlive }
        .forEach { shadowOf(it).idle() }
}
