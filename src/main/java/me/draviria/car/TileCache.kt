/*
 * Downloads map tile images on a pool of four threads and caches up to 96 decoded bitmaps, keyed
 * by full URL. A get call returns a cached bitmap or null, queuing a download only when that URL
 * is not already in flight. The synchronized loading set is shared with worker threads. After a
 * decode succeeds, onLoaded tells the caller to ask again.
 */
package me.draviria.car

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.util.LruCache
import java.net.HttpURLConnection
import java.net.URL
import java.util.Collections
import java.util.concurrent.Executors

/** Downloads raster tiles and keeps a small LRU cache. */
class TileCache(private val onLoaded: () -> Unit) {

    private val cache = LruCache<String, Bitmap>(96)
    private val loading = Collections.synchronizedSet(mutableSetOf<String>())
    private val pool = Executors.newFixedThreadPool(4)

    fun get(template: String, z: Int, x: Int, y: Int): Bitmap? {
        // Arguments go in z, y, x order to match the {z}/{y}/{x} path, so z=3, x=5, y=2 yields
        // tile/3/2/5.
        val url = String.format(template, z, y, x)
        cache.get(url)?.let { return it }
        // add returns false while a download is pending, preventing duplicates.
        if (loading.add(url)) {
            pool.execute {
                try {
                    val conn = URL(url).openConnection() as HttpURLConnection
                    conn.connectTimeout = 8000
                    conn.readTimeout = 8000
                    conn.setRequestProperty("User-Agent", "MapApp/1.0 (Android Auto)")
                    conn.inputStream.use { stream ->
                        BitmapFactory.decodeStream(stream)?.let { bmp ->
                            cache.put(url, bmp)
                            // Runs on a pool thread, not the caller's.
                            onLoaded()
                        }
                    }
                    conn.disconnect()
                } catch (e: Exception) {
                    // a failed download is ignored; the tile can be requested again
                } finally {
                    // Clearing in finally lets failed tiles be retried.
                    loading.remove(url)
                }
            }
        }
        return null
    }

    fun shutdown() {
        pool.shutdownNow()
    }

    companion object {
        // Esri tile pyramid ({z}/{y}/{x}). Dark and light base + a labels overlay.
        private const val DARK = "https://server.arcgisonline.com/ArcGIS/rest/services/Canvas/World_Dark_Gray_Base/MapServer/tile/%d/%d/%d"
        private const val LIGHT = "https://server.arcgisonline.com/ArcGIS/rest/services/Canvas/World_Light_Gray_Base/MapServer/tile/%d/%d/%d"
        const val LABELS = "https://server.arcgisonline.com/ArcGIS/rest/services/Reference/World_Boundaries_and_Places/MapServer/tile/%d/%d/%d"

        fun base(dark: Boolean) = if (dark) DARK else LIGHT
    }
}
