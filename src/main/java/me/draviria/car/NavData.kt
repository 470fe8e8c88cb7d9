package me.draviria.car

// --- Nawigacja (kierowca) ------------------------------------------------------------
data class NavData(
  val instruction: String,
  val instructionShort: String,
  val toNextM: Double,
  val remainingM: Double,
  val remainingS: Double,
  val then: String?,
  val hazard: HazardInfo?,
  val arrived: Boolean,
  // typ manewru, kierunek i numer zjazdu
  val maneuverType: String?,
  val modifier: String?,
  val exit: Int?,
  // aktualna droga
  val road: String?,
  val position: LatLon?,
  val heading: Double?,
)

// The next hazard ahead, aheadM metres away.
data class HazardInfo(val title: String, val aheadM: Double, val kind: String)
