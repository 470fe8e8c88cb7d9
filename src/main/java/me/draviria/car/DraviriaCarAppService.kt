/*
 * Lets a car host bind only after host validation, then gives each new session a fresh
 * DraviriaCarSession.
 */
package me.draviria.car

import android.content.pm.ApplicationInfo
import androidx.car.app.CarAppService
import androidx.car.app.Session
import androidx.car.app.validation.HostValidator

/** Android Auto entry point. */
class DraviriaCarAppService : CarAppService() {

    /**
     * Debuggable builds accept any host; other builds accept only the hosts listed in the car app
     * library's sample allowlist array.
     */
    override fun createHostValidator(): HostValidator =
        if ((applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0)
            HostValidator.ALLOW_ALL_HOSTS_VALIDATOR
        else
            HostValidator.Builder(applicationContext)
                .addAllowedHosts(androidx.car.app.R.array.hosts_allowlist_sample)
                .build()

    override fun onCreateSession(): Session = DraviriaCarSession()
}
