package me.draviria.car

import kotlin.math.PI
import kotlin.math.cos
import kotlin.math.ln
import kotlin.math.round
import kotlin.math.tan

/** Web-Mercator world coordinates and formatting helpers. */
object TileMath {
    const val TILE = 256.0

    /** World pixel coordinate (in a world of size TILE * 2^zoom) for lat/lon at zoom. */
    fun world(lat: Double, lon: Double, zoom: Int): Pair<Double, Double> {
        // zoom must stay below 31 or the shift overflows Int.
        val scale = TILE * (1 shl zoom)
        val x = (lon + 180.0) / 360.0 * scale
        val latRad = lat * PI / 180.0
        // lat 0, lon 0 at zoom 1 gives (256, 256), the world centre.
        val y = (1.0 - ln(tan(latRad) + 1.0 / cos(latRad)) / PI) / 2.0 * scale
        return x to y
    }

    /**
     * floor rather than truncation, so -10 px lands in tile -1, not 0.
     */
    fun tileOf(px: Double, py: Double): Pair<Int, Int> =
        Math.floor(px / TILE).toInt() to Math.floor(py / TILE).toInt()

    /** Rounds distances under 1 km to the nearest 10 m. */
    fun roundMeters(m: Double): Double =
        if (m < 1000) round(m / 10) * 10 else m

}
