package me.draviria.car

import android.content.Intent
import androidx.car.app.Screen
import androidx.car.app.Session

/** One Android Auto session: its only screen is the navigation screen. */
class DraviriaCarSession : Session() {
    override fun onCreateScreen(intent: Intent): Screen = NavigationScreen(carContext)
}
