// Stand-in for Hotwire Native Android (dev.hotwire.*), which no registry here serves: the registry of
// the web destination and of the bridge components that pages may message.
package dev.hotwire.core.config

import androidx.fragment.app.Fragment
import dev.hotwire.core.bridge.BridgeComponentFactory
import dev.hotwire.navigation.fragments.HotwireWebFragment
import kotlin.reflect.KClass

object Hotwire {
    /** The fragment that each navigator destination shows. */
    var defaultFragmentDestination: KClass<out Fragment> = HotwireWebFragment::class

    private val bridgeComponentFactories = mutableMapOf<String, BridgeComponentFactory>()

    fun registerBridgeComponents(vararg factories: BridgeComponentFactory) {
        factories.forEach { bridgeComponentFactories[it.name] = it }
    }

    internal fun bridgeComponentFactory(name: String) = bridgeComponentFactories[name]
}
