package me.draviria.car

import androidx.car.app.navigation.model.MessageInfo
import androidx.car.app.navigation.model.NavigationTemplate
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ConnectTest {
    @Test
    fun connects() {
        val module = DraviriaCarModule()
        val events = mutableListOf<String>()
        module.eventListener = { name, _ -> events += name }
        module.create()
        val car = HeadUnit()
        assertEquals(listOf("onConnect"), events)
        assertEquals(true, module.call("isConnected"))
        val info = (car.templates.last() as NavigationTemplate).navigationInfo as MessageInfo
        assertEquals("Pokrenite navigaciju na telefonu", info.title.toString())
        assertTrue(car.surfaceCallback is MapRenderer)
    }
}
