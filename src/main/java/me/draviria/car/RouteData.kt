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
