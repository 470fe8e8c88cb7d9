/*
 * Translates a maneuver, given as type, modifier and exit, into a car-library maneuver type and a
 * drawable icon. The type is checked first: "arrive" and the two roundabout types ignore the
 * modifier. Any other type, null included, falls through to the modifier. An unknown or null
 * modifier gives straight.
 */
package me.draviria.car

import androidx.car.app.navigation.model.Maneuver

/** Maps the phone's OSRM-style maneuver (type, modifier, exit) to the car library's. */
object ManeuverMap {
    /**
     * The data class gives equality, so tests compare whole Results. roundaboutExit is non-null
     * only for TYPE_ROUNDABOUT_ENTER_AND_EXIT_CCW.
     */
    data class Result(val type: Int, val icon: Int, val roundaboutExit: Int? = null)

    /**
     * Example: ("roundabout", null, 0) fails exit > 0 and gives TYPE_ROUNDABOUT_ENTER_CCW with no
     * exit. Sharp and normal turns share one icon per side.
     */
    fun from(type: String?, modifier: String?, exit: Int?): Result = when (type) {
        "arrive" -> Result(Maneuver.TYPE_DESTINATION, R.drawable.ic_man_arrive)
        // An enter-and-exit roundabout needs an exit number of 1 or more.
        "roundabout", "rotary" ->
            if (exit != null && exit > 0) Result(Maneuver.TYPE_ROUNDABOUT_ENTER_AND_EXIT_CCW, R.drawable.ic_man_roundabout, exit)
            else Result(Maneuver.TYPE_ROUNDABOUT_ENTER_CCW, R.drawable.ic_man_roundabout)
        else -> when (modifier) {
            "uturn" -> Result(Maneuver.TYPE_U_TURN_LEFT, R.drawable.ic_man_uturn)
            "sharp left" -> Result(Maneuver.TYPE_TURN_SHARP_LEFT, R.drawable.ic_man_left)
            "left" -> Result(Maneuver.TYPE_TURN_NORMAL_LEFT, R.drawable.ic_man_left)
            "slight left" -> Result(Maneuver.TYPE_TURN_SLIGHT_LEFT, R.drawable.ic_man_slight_left)
            "sharp right" -> Result(Maneuver.TYPE_TURN_SHARP_RIGHT, R.drawable.ic_man_right)
            "right" -> Result(Maneuver.TYPE_TURN_NORMAL_RIGHT, R.drawable.ic_man_right)
            "slight right" -> Result(Maneuver.TYPE_TURN_SLIGHT_RIGHT, R.drawable.ic_man_slight_right)
            else -> Result(Maneuver.TYPE_STRAIGHT, R.drawable.ic_man_straight)
        }
    }
}
