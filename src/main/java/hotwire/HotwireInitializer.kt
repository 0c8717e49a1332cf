/*
 * Configures Hotwire's process-wide settings so that every visit opens in WebFragment and pages
 * can use the rewarded-ad bridge component.
 */
package hotwire

import app.dispatchers.AppDispatchers
import app.rewarded.RewardedAdComponent
import app.web.WebFragment
import dev.hotwire.core.bridge.BridgeComponentFactory
import dev.hotwire.core.config.Hotwire

/** Registers the app's web destination and its bridge components with Hotwire. */
class HotwireInitializer(private val dispatchers: AppDispatchers) {
    fun initialize() {
        Hotwire.defaultFragmentDestination = WebFragment::class
        // For each page delegate that asks for rewarded-ad, the factory creates a new component
        // and passes it this initializer's dispatchers.
        Hotwire.registerBridgeComponents(
            BridgeComponentFactory("rewarded-ad") { name, delegate -> RewardedAdComponent(name, delegate, dispatchers) },
        )
    }
}
