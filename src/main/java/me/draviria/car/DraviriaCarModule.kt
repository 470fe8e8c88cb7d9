package me.draviria.car

import expo.modules.kotlin.modules.Module
import expo.modules.kotlin.modules.ModuleDefinition

// The JS bridge contract for Android Auto:
//   isConnected() : boolean
//   setRoute(route)            // a planned trip -> route line
//   updateNavigation(update)   // per location/instruction -> position, turns, remaining
//   endNavigation()            // stop guiding
// Plus events onConnect / onDisconnect / onEndRequested / onAutoDrive.
class DraviriaCarModule : Module() {
  override fun definition() = ModuleDefinition {
    // JS looks the module up by this name.
    Name("DraviriaCar")

    Events("onConnect", "onDisconnect", "onEndRequested", "onAutoDrive")

    OnCreate {
      // Every event goes out with an empty payload, so the event name is all JS receives.
      CarState.setEmitter { event -> sendEvent(event, emptyMap()) }
    }
    // Clear the emitter so CarState stops calling sendEvent on a module that has been destroyed.
    OnDestroy { CarState.setEmitter(null) }

    Function("isConnected") { CarState.connected }

    // setRoute(route) — hands the planned route to CarState;
    // points that aren't [lat, lon] pairs are dropped.
    Function("setRoute") { route: CarRouteRecord ->
      CarState.setRoute(
        RouteData(
          from = route.from,
          to = route.to,
          points = route.points
            .filter { it.size == 2 }
            .map { LatLon(it[0], it[1]) },
          distanceM = route.distance_m,
          durationS = route.duration_s,
          hazards = route.hazards.map { HazardPoint(it.lat, it.lon, it.title, it.kind) },
        )
      )
    }

    // updateNavigation(update) — position/heading, turn banner,
    // remaining distance/time, arrival.
    Function("updateNavigation") { update: CarNavUpdateRecord ->
      val maneuver = update.maneuver
      // With no position, both the location and the heading are passed as null.
      val position = update.position
      // The arguments are positional, so their order must follow NavData's constructor exactly.
      CarState.update(
        NavData(
          update.instruction,
          update.instructionShort,
          update.toNext_m,
          update.remaining_m,
          update.remaining_s,
          update.then,
          update.hazard?.let { HazardInfo(it.title, it.ahead_m, it.kind) },
          update.arrived,
          maneuver?.type,
          maneuver?.modifier,
          maneuver?.exit,
          update.road,
          position?.let { LatLon(it.lat, it.lon) },
          position?.heading,
        )
      )
    }

    // endNavigation() — stop guiding.
    Function("endNavigation") { CarState.end() }
  }
}
