/*
 * Runs a scripted trip end to end and prints, without asserting, what the head unit shows after
 * each step. It reads a JSON trip with an optional carApiLevel (7 by default) and a steps array.
 * Each step either names a head-unit action under "car" or a module function under "js", with an
 * optional "arg". After every step it idles the one-second template throttle and the map thread.
 * It then prints the template, toasts, alerts, navigation counts and events, and saves the surface
 * to a numbered PNG. Last, it clears the per-step records.
 */
package me.draviria.car

import android.graphics.Bitmap
import androidx.car.app.OnDoneCallback
import androidx.car.app.model.Distance
import androidx.car.app.model.Template
import androidx.car.app.navigation.model.Maneuver
import androidx.car.app.navigation.model.MessageInfo
import androidx.car.app.navigation.model.NavigationTemplate
import androidx.car.app.navigation.model.RoutingInfo
import androidx.car.app.validation.HostValidator
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The start: plays the phone's JavaScript (through the Expo stand-in) and Android Auto's head unit
 * (app-testing under Robolectric) and runs a trip file's steps through the car app.
 *   mvn -q test -Dtest=DriveExample -Dtrip=example/trip.json
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class DriveExample {
    @Test
    fun drive() {
        // The trip path comes from the "trip" system property, falling back to example/trip.json
        // relative to the working directory.
        val trip = JSONObject(File(System.getProperty("trip") ?: "example/trip.json").readText())
        val module = DraviriaCarModule()
        val heard = mutableListOf<String>()
        module.eventListener = { name, _ -> heard += name }
        module.create()
        val car = HeadUnit(trip.optInt("carApiLevel", 7))
        val validator = car.service.createHostValidator()
        println("Host validator: " + if (validator === HostValidator.ALLOW_ALL_HOSTS_VALIDATOR) "allow-all" else "allowlist ${validator.allowedHosts.keys}")
        println("Car API level ${car.carContext.carAppApiLevel}; surface 800x480 at 160 dpi")
        val screen = car.attachSurface()
        val steps = trip.getJSONArray("steps")
        // n counts from 1, so the printed step numbers and the PNG file names start at 1.
        for (n in 1..steps.length()) {
            val step = steps.getJSONObject(n - 1)
            var result: Any? = null
            // A step without "car" gives "" and falls to the module call. "tap" always clicks the
            // first action.
            when (step.optString("car")) {
                "tap" -> (car.templates.last() as NavigationTemplate).actionStrip!!.actions[0].onClickDelegate!!.sendClick(object : OnDoneCallback {})
                "stop" -> car.navigation.navigationManagerCallback!!.onStopNavigation()
                "autoDrive" -> car.navigation.navigationManagerCallback!!.onAutoDriveEnabled()
                "close" -> car.close()
                else -> result = module.call(step.getString("js"), *listOfNotNull(step.opt("arg")).map(::js).toTypedArray())
            }
            // Runs even after "close", so every step prints a template and a frame.
            val template = car.template()
            car.drawn()
            println("\n#$n ${step.optString("js", step.optString("car"))}" + if (step.has("js")) " -> $result" else "")
            println("  head unit: ${describe(template)}")
            car.toasts.forEach { println("  toast: $it") }
            car.alerts.forEach { println("  alert: ${it.title} / ${it.subtitle}") }
            println("  navigationStarted ${car.navigation.navigationStartedCount}, navigationEnded ${car.navigation.navigationEndedCount}")
            println("  JavaScript heard: $heard")
            File("target/head-unit-$n.png").outputStream().use { screen.compress(Bitmap.CompressFormat.PNG, 100, it) }
            // Cleared so that each step prints only what it caused.
            heard.clear(); car.toasts.clear(); car.alerts.clear()
        }
    }

    /**
     * Turns parsed JSON into the maps, lists and scalars that the module's call accepts.
     * JSONObject.NULL becomes null, recursively.
     */
    private fun js(value: Any?): Any? = when (value) {
        JSONObject.NULL -> null
        is JSONObject -> value.keys().asSequence().associateWith { js(value.get(it)) }
        is JSONArray -> (0 until value.length()).map { js(value.get(it)) }
        else -> value
    }

    /**
     * Looks up by reflection the first TYPE_ constant whose value equals the maneuver type, to
     * print a readable name. The exit is printed only when above 0.
     */
    private fun describe(template: Template): String = when (val info = (template as NavigationTemplate).navigationInfo) {
        is MessageInfo -> "message \"${info.title}\" / \"${info.text}\""
        is RoutingInfo -> {
            val step = info.currentStep!!
            val maneuver = step.maneuver!!
            val type = Maneuver::class.java.fields.first { it.name.startsWith("TYPE_") && it.getInt(null) == maneuver.type }.name
            val distance = info.currentDistance!!
            val estimate = template.destinationTravelEstimate!!
            "step \"${step.cue}\" $type" + (if (maneuver.roundaboutExitNumber > 0) " exit ${maneuver.roundaboutExitNumber}" else "") +
                (step.road?.let { " road \"$it\"" } ?: "") + " in ${distance.displayDistance} ${if (distance.displayUnit == Distance.UNIT_METERS) "m" else "km"}" +
                (info.nextStep?.let { ", then \"${it.cue}\"" } ?: "") + "; remaining ${estimate.remainingDistance!!.displayDistance} km, ${estimate.remainingTimeSeconds} s"
        }
        else -> "$info"
    }
}
