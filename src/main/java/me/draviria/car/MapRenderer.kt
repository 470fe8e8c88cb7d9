/*
 * Draws a map onto the car host's surface on its own background thread. The surface callbacks
 * store the surface and the visible area, then call requestRender, which queues a single frame on
 * the handler; the tile cache calls it too. draw locks the surface canvas and runs paint. paint
 * reads CarState fresh for each frame: it draws tiles, route and hazards in a transform that puts
 * the map centre at an anchor point and rotates the map by the heading, then draws the position
 * arrow and credit in screen space. release stops the thread and the tile cache.
 */
package me.draviria.car

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Rect
import android.graphics.RectF
import android.os.Handler
import android.os.HandlerThread
import androidx.car.app.CarContext
import androidx.car.app.SurfaceCallback
import androidx.car.app.SurfaceContainer
import kotlin.math.floor
import kotlin.math.max

/**
 * Renderuje mapu na powierzchni Projected Host-a ręcznie (Canvas): kafle (jasne/ciemne),
 * trasa, ostrzeżenia, pozycja.
 */
class MapRenderer(private val ctx: CarContext) : SurfaceCallback {
  /**
   * Frames run only here, because render is only ever posted to this thread's handler. So the
   * Paint fields changed inside paint are touched by one thread.
   */
  private val thread = HandlerThread("draviria-mapa").apply { start() }
  private val handler = Handler(thread.looper)
  private var surface: SurfaceContainer? = null
  private var visible: Rect? = null
  /**
   * The cache's callback only asks for a new frame. That is safe from any thread, since
   * requestRender just posts to the handler.
   */
  private val tiles = TileCache { requestRender() }

  private val casePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.STROKE; color = Color.WHITE; strokeCap = Paint.Cap.ROUND; strokeJoin = Paint.Join.ROUND }
  private val routePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.STROKE; color = Color.rgb(37, 99, 235); strokeCap = Paint.Cap.ROUND; strokeJoin = Paint.Join.ROUND }
  private val warnPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.rgb(245, 158, 11) }
  private val warnRing = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.STROKE; color = Color.WHITE }
  private val mePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.rgb(37, 99, 235) }
  private val bmpPaint = Paint(Paint.FILTER_BITMAP_FLAG)
  private val labelPaint = Paint(Paint.FILTER_BITMAP_FLAG).apply { alpha = 210 }
  private val textPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.rgb(51, 65, 85) }
  private val textBg = Paint().apply { color = Color.argb(190, 255, 255, 255) }

  /**
   * One shared Runnable instance lets removeCallbacks find and drop a frame that is still pending.
   */
  private val render = Runnable { draw() }

  override fun onSurfaceAvailable(surfaceContainer: SurfaceContainer) {
    surface = surfaceContainer
    requestRender()
  }

  override fun onVisibleAreaChanged(visibleArea: Rect) {
    visible = visibleArea
    requestRender()
  }

  override fun onStableAreaChanged(stableArea: Rect) {}

  override fun onSurfaceDestroyed(surfaceContainer: SurfaceContainer) {
    // With the surface cleared, any later draw returns at its first check.
    surface = null
  }

  /**
   * Removing before posting merges a burst of requests into one frame.
   */
  fun requestRender() {
    handler.removeCallbacks(render)
    handler.post(render)
  }

  /**
   * quitSafely lets messages that are already due finish before the looper stops; posts made after
   * that are dropped.
   */
  fun release() {
    handler.removeCallbacks(render)
    thread.quitSafely()
    tiles.shutdown()
  }

  private fun draw() {
    val sc = surface ?: return
    val surf = sc.surface ?: return
    if (!surf.isValid) return
    // lockCanvas can throw if the surface is going away; that frame is then skipped.
    val canvas = try { surf.lockCanvas(null) } catch (e: Exception) { null } ?: return
    try {
      paint(canvas, sc.width, sc.height, sc.dpi)
    } finally {
      // Without finally, an exception in paint would leave the surface locked.
      surf.unlockCanvasAndPost(canvas)
    }
  }

  private fun paint(canvas: Canvas, w: Int, h: Int, dpi: Int) {
    val dark = ctx.isDarkMode
    canvas.drawColor(if (dark) Color.rgb(16, 24, 43) else Color.rgb(226, 232, 240))
    val route = CarState.route
    val nav = CarState.nav
    val area = visible ?: Rect(0, 0, w, h)
    // For example, 320 dpi gives 2, and 120 dpi is raised to 1.
    val density = max(1f, dpi / 160f)

    // Zoom 16 while driving, zoom 13 for a route preview.
    val zoom = if (nav?.position != null) 16 else 13
    val center = nav?.position ?: route?.points?.firstOrNull() ?: LatLon(42.441, 19.262)
    // Jazda do przodu: mapa obraca się przeciwnie do kierunku jazdy, więc strzałka pozycji
    // zawsze wskazuje "do góry". Gdy nas nie ma (podgląd trasy) – mapa stoi północ-w-górze.
    val bearing = if (nav?.position != null) (nav.heading ?: 0.0).toFloat() else 0f
    val (wx, wy) = TileMath.world(center.lat, center.lon, zoom)
    // Scaling world coordinates by density keeps them in the same units as tileSize.
    val sx = wx * density
    val sy = wy * density
    // Podczas jazdy pozycja leży na 68% wysokości widocznego obszaru, poniżej jego środka.
    val screenAnchorX = area.exactCenterX()
    val screenAnchorY = if (nav?.position != null) area.top + area.height() * 0.68f else area.exactCenterY()
    val tileSize = TileMath.TILE * density

    // Translate to the anchor, rotate, then shift by minus the centre. This puts the centre at the
    // anchor and turns the map about it. restore returns to screen coordinates.
    canvas.save()
    canvas.translate(screenAnchorX, screenAnchorY)
    canvas.rotate(-bearing)
    canvas.translate((-sx).toFloat(), (-sy).toFloat())
    // Kafle pokrywające rozszerzony kwadrat (przy obrocie przekroczymy rogi widoku).
    val diagonal = Math.hypot(w.toDouble(), h.toDouble())
    // Example: diagonal 933, tileSize 512, sx 10000 gives xMin = floor(9067/512) = 17 and xMax =
    // floor(10933/512) = 21.
    val xMin = floor((sx - diagonal) / tileSize).toInt()
    val xMax = floor((sx + diagonal) / tileSize).toInt()
    val yMin = floor((sy - diagonal) / tileSize).toInt()
    val yMax = floor((sy + diagonal) / tileSize).toInt()
    val n = 1 shl zoom
    for (ty in yMin..yMax) {
      // Rows past the top or bottom edge are skipped, because only x wraps.
      if (ty < 0 || ty > n - 1) continue
      for (tx in xMin..xMax) {
        // At zoom 13, n is 8192, so tx = -1 becomes 8191. rect keeps the unwrapped tx, so that
        // tile is drawn left of column 0.
        val wrappedX = ((tx % n) + n) % n
        val rect = RectF((tx * tileSize).toFloat(), (ty * tileSize).toFloat(), ((tx + 1) * tileSize).toFloat(), ((ty + 1) * tileSize).toFloat())
        val bmp = tiles.get(TileCache.base(dark), zoom, wrappedX, ty)
        // A null bitmap is skipped, so the background colour shows through.
        if (bmp != null) canvas.drawBitmap(bmp, null, rect, bmpPaint)
        // Etykiety (ulice, miasta) jako osobna warstwa nad kaflem bazowym.
        val label = tiles.get(TileCache.LABELS, zoom, wrappedX, ty)
        if (label != null) canvas.drawBitmap(label, null, rect, labelPaint)
      }
    }
    // Trasa
    if (route != null && route.points.size > 1) {
      val path = Path()
      route.points.forEachIndexed { i, p ->
        val (px, py) = TileMath.world(p.lat, p.lon, zoom)
        val x = (px * density).toFloat()
        val y = (py * density).toFloat()
        if (i == 0) path.moveTo(x, y) else path.lineTo(x, y)
      }
      // The wider white casing is drawn first, which leaves a 2·density rim on each side of the
      // blue line.
      casePaint.strokeWidth = 11f * density
      routePaint.strokeWidth = 7f * density
      canvas.drawPath(path, casePaint)
      canvas.drawPath(path, routePaint)

      // Ostrzeżenia
      warnRing.strokeWidth = 2.5f * density
      // Hazards are drawn only inside this branch, so only when the route has at least two points.
      route.hazards.forEach { hz ->
        val (px, py) = TileMath.world(hz.lat, hz.lon, zoom)
        val x = (px * density).toFloat()
        val y = (py * density).toFloat()
        canvas.drawCircle(x, y, 9f * density, warnPaint)
        canvas.drawCircle(x, y, 9f * density, warnRing)
      }
    }
    canvas.restore()

    // Pozycja – strzałka kierunku jazdy w środku.
    if (nav?.position != null) {
      val r = 14f * density
      val arrow = Path()
      arrow.moveTo(screenAnchorX, screenAnchorY - r)
      arrow.lineTo(screenAnchorX + r * 0.8f, screenAnchorY + r * 0.8f)
      arrow.lineTo(screenAnchorX, screenAnchorY + r * 0.35f)
      arrow.lineTo(screenAnchorX - r * 0.8f, screenAnchorY + r * 0.8f)
      arrow.close()
      warnRing.strokeWidth = 3f * density
      canvas.drawPath(arrow, mePaint)
      canvas.drawPath(arrow, warnRing)
    }
    // Atrybucja
    textPaint.textSize = 10f * density
    val credit = "Esri, HERE, Garmin, © OpenStreetMap"
    val tw = textPaint.measureText(credit)
    val tx = area.left + 6f * density
    val ty = area.bottom - 6f * density
    // The box runs from textSize above the baseline to 3·density below it, with 3·density of
    // padding on either side of the text.
    canvas.drawRect(tx - 3f * density, ty - textPaint.textSize, tx + tw + 3f * density, ty + 3f * density, textBg)
    canvas.drawText(credit, tx, ty, textPaint)
  }
}
