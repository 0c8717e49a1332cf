// Stand-in for Hotwire Native Android (dev.hotwire.*), which no registry here serves: the activity base
// whose navigator hosts (NavigatorHost in its layout) register their navigators with its delegate.
package dev.hotwire.navigation.activities

import androidx.appcompat.app.AppCompatActivity
import dev.hotwire.navigation.navigator.Navigator
import dev.hotwire.navigation.navigator.NavigatorConfiguration

abstract class HotwireActivity : AppCompatActivity() {
    val delegate = HotwireActivityDelegate(this)

    abstract fun navigatorConfigurations(): List<NavigatorConfiguration>
}

class HotwireActivityDelegate(val activity: HotwireActivity) {
    /** The navigator of the activity's navigator host, once that host is created. */
    var currentNavigator: Navigator? = null
        internal set
}
