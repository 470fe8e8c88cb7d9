package me.draviria.car

// A planned route as handed over by setRoute.
data class RouteData(
  val from: String,
  val to: String,
  val points: List<LatLon>,
  val distanceM: Double,
  val durationS: Double,
  val hazards: List<HazardPoint>,
)

data class LatLon(val lat: Double, val lon: Double)

// A hazard on the route (kind "radar" is a speed camera).
data class HazardPoint(val lat: Double, val lon: Double, val title: String, val kind: String)
