/*
 * Declares the records that a JS object is converted into: a route with its point list and
 * hazards, and a navigation update with the instruction, the distances and optional hazard-ahead,
 * maneuver and position records. fromJs sets only the @Field properties whose names are keys of
 * the JS object. Any key that is missing keeps the default shown here.
 */
package me.draviria.car

import expo.modules.kotlin.records.Field
import expo.modules.kotlin.records.Record

// The JS objects that DraviriaCarModule receives, field by field.

class CarRouteRecord : Record {
  @Field val from: String = ""
  @Field val to: String = ""
  // [lat, lon] pairs
  @Field val points: List<List<Double>> = emptyList()
  @Field val distance_m: Double = 0.0
  @Field val duration_s: Double = 0.0
  @Field val hazards: List<CarHazardRecord> = emptyList()
}

class CarHazardRecord : Record {
  @Field val lat: Double = 0.0
  @Field val lon: Double = 0.0
  @Field val title: String = ""
  @Field val kind: String = ""
}

class CarNavUpdateRecord : Record {
  @Field val instruction: String = ""
  @Field val instructionShort: String = ""
  @Field val toNext_m: Double = 0.0
  @Field val remaining_m: Double = 0.0
  @Field val remaining_s: Double = 0.0
  /**
   * The nullable fields stay null when the key is absent or the JS value is null, because fromJs
   * returns null for a null value.
   */
  @Field val then: String? = null
  @Field val hazard: CarHazardAheadRecord? = null
  @Field val arrived: Boolean = false
  @Field val maneuver: CarManeuverRecord? = null
  @Field val road: String? = null
  @Field val position: CarPositionRecord? = null
}

class CarHazardAheadRecord : Record {
  @Field val title: String = ""
  @Field val ahead_m: Double = 0.0
  @Field val kind: String = ""
}

class CarManeuverRecord : Record {
  @Field val type: String? = null
  @Field val modifier: String? = null
  /**
   * ManeuverMap treats only a value above 0 as a roundabout exit.
   */
  @Field val exit: Int? = null
}

class CarPositionRecord : Record {
  @Field val lat: Double = 0.0
  @Field val lon: Double = 0.0
  @Field val heading: Double? = null
}
