// Stand-in for Hotwire Native Android (dev.hotwire.*), which no registry here serves: a navigator destination.
package dev.hotwire.navigation.destinations

import androidx.fragment.app.Fragment

/**
 * Only fragment here, whereas the library's interface also declares navigator and location.
 */
interface HotwireDestination {
    val fragment: Fragment
}
