// Stand-in for Hotwire Native Android (dev.hotwire.*), which no registry here serves: a navigator host
// (a NavHostFragment) whose destinations are web fragments, each carrying its "location" argument; it
// starts at the configuration's startLocation and route() pushes a new destination.
package dev.hotwire.navigation.navigator

import android.os.Bundle
import androidx.core.os.bundleOf
import androidx.navigation.NavType
import androidx.navigation.createGraph
import androidx.navigation.fragment.FragmentNavigator
import androidx.navigation.fragment.FragmentNavigatorDestinationBuilder
import androidx.navigation.fragment.NavHostFragment
import dev.hotwire.core.config.Hotwire
import dev.hotwire.navigation.activities.HotwireActivity
import java.net.URI

data class NavigatorConfiguration(val name: String, val startLocation: String, val navigatorHostId: Int)

class Navigator(private val host: NavigatorHost, val configuration: NavigatorConfiguration) {
    /** The location of the destination on top. */
    val location: String?
        get() = host.navController.currentBackStackEntry?.arguments?.getString(LOCATION)

    /** Pushes a destination for [location], resolved against the start location. */
    fun route(location: String) {
        // This always pushes, whereas the library's route first consults the path configuration,
        // which can replace, pop or present the destination modally.
        val controller = host.navController
        val resolved = URI(configuration.startLocation).resolve(location).toString()
        controller.navigate(controller.graph.startDestinationId, bundleOf(LOCATION to resolved))
    }

    companion object {
        const val LOCATION = "location"
    }
}

class NavigatorHost : NavHostFragment() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val activity = requireActivity() as HotwireActivity
        val configuration = activity.navigatorConfigurations().first { it.navigatorHostId == id }
        val fragmentNavigator = navController.navigatorProvider.getNavigator(FragmentNavigator::class.java)
        navController.graph = navController.createGraph(startDestination = "web") {
            destination(
                FragmentNavigatorDestinationBuilder(fragmentNavigator, "web", Hotwire.defaultFragmentDestination).apply {
                    argument(Navigator.LOCATION) {
                        type = NavType.StringType
                        defaultValue = configuration.startLocation
                    }
                },
            )
        }
        activity.delegate.currentNavigator = Navigator(this, configuration)
    }
}
