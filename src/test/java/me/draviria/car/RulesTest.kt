/*
 * Rule checks that need no head unit: ManeuverMap's table and TileMath's helpers.
 */
package me.draviria.car

import androidx.car.app.navigation.model.Maneuver
import org.junit.Assert.assertEquals
import org.junit.Test

class RulesTest {
    @Test
    fun maneuverMapCoversRoundaboutsAndEachModifierFamily() {
        // Each case pairs a (type, modifier, exit) input with the exact Result expected. They
        // include a roundabout exit of 2, a rotary without an exit, a modifier ignored on arrival,
        // and null everywhere.
        val cases = listOf(
            Triple("roundabout", null, 2) to ManeuverMap.Result(Maneuver.TYPE_ROUNDABOUT_ENTER_AND_EXIT_CCW, R.drawable.ic_man_roundabout, 2),
            Triple("rotary", null, null) to ManeuverMap.Result(Maneuver.TYPE_ROUNDABOUT_ENTER_CCW, R.drawable.ic_man_roundabout),
            Triple("arrive", "left", null) to ManeuverMap.Result(Maneuver.TYPE_DESTINATION, R.drawable.ic_man_arrive),
            Triple("turn", "uturn", null) to ManeuverMap.Result(Maneuver.TYPE_U_TURN_LEFT, R.drawable.ic_man_uturn),
            Triple("turn", "sharp left", null) to ManeuverMap.Result(Maneuver.TYPE_TURN_SHARP_LEFT, R.drawable.ic_man_left),
            Triple("turn", "left", null) to ManeuverMap.Result(Maneuver.TYPE_TURN_NORMAL_LEFT, R.drawable.ic_man_left),
            Triple("turn", "slight left", null) to ManeuverMap.Result(Maneuver.TYPE_TURN_SLIGHT_LEFT, R.drawable.ic_man_slight_left),
            Triple("turn", "sharp right", null) to ManeuverMap.Result(Maneuver.TYPE_TURN_SHARP_RIGHT, R.drawable.ic_man_right),
            Triple("turn", "right", null) to ManeuverMap.Result(Maneuver.TYPE_TURN_NORMAL_RIGHT, R.drawable.ic_man_right),
            Triple("turn", "slight right", null) to ManeuverMap.Result(Maneuver.TYPE_TURN_SLIGHT_RIGHT, R.drawable.ic_man_slight_right),
            Triple("new name", "straight", null) to ManeuverMap.Result(Maneuver.TYPE_STRAIGHT, R.drawable.ic_man_straight),
            Triple(null, null, null) to ManeuverMap.Result(Maneuver.TYPE_STRAIGHT, R.drawable.ic_man_straight),
        )
        for ((given, expected) in cases) {
            val result = ManeuverMap.from(given.first, given.second, given.third)
            // The message shows the failing input triple.
            assertEquals("$given", expected, result)
            // Every result builds a Maneuver; an enter-and-exit roundabout needs its exit number.
            Maneuver.Builder(result.type).apply { result.roundaboutExit?.let { setRoundaboutExitNumber(it) } }.build()
        }
    }

    @Test
    fun tileMath() {
        // At zoom 1 the point 0,0 maps to world pixel (256.0, 256.0).
        assertEquals(256.0 to 256.0, TileMath.world(0.0, 0.0, 1))
        // tileOf rounds down, so -10.0 gives tile -1 rather than 0, and 300.0 gives 1.
        assertEquals(-1 to 1, TileMath.tileOf(-10.0, 300.0))
        // 437 rounds to 440, while 1234 is returned unchanged.
        assertEquals(440.0, TileMath.roundMeters(437.0), 0.0)
        assertEquals(1234.0, TileMath.roundMeters(1234.0), 0.0)
    }
}
