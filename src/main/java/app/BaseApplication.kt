/*
 * Builds the application's shared objects in three stages. The dispatchers are made at
 * construction. The base URL and the billing-backed paywall manager are made in onCreate. The URL
 * set, the Retrofit client and the Hotwire initializer are made lazily on first read. Every lazy
 * object depends on baseUrl, so nothing may read them before onCreate has set it.
 */
package app

import ads.AppOpenAdManager
import android.app.Application
import app.di.AppModule
import app.di.NetworkModule
import app.di.PurchasesModule
import app.network.AppUrls
import app.paywall.PaywallManager
import com.velvotor.androidai.JumpstartApplication
import hotwire.HotwireInitializer
import retrofit2.Retrofit

/**
 * Builds the app's objects from the providers in app.di, by hand, and fills the application's
 * `@Inject` fields before its onCreate reads them. Activities take theirs from here.
 */
open class BaseApplication : Application() {
    /** The base-URL setting (R.string.base_url); read when the objects below are first built. */
    lateinit var baseUrl: String
    /**
     * Assigned once in onCreate; reading it earlier throws because it is lateinit.
     */
    lateinit var paywallManager: PaywallManager
        private set

    val dispatchers = AppModule().provideDispatchers()
    /**
     * Fixed by whatever baseUrl holds at first read; later changes to baseUrl never reach it or
     * the client below.
     */
    val appUrls: AppUrls by lazy { NetworkModule.provideAppUrls(baseUrl) }
    val retrofit: Retrofit by lazy {
        NetworkModule.provideRetrofit(NetworkModule.provideOkHttpClient(appUrls), baseUrl)
    }
    val hotwireInitializer by lazy { HotwireInitializer(dispatchers) }

    override fun onCreate() {
        super.onCreate()
        // Resources are only usable once the application is attached, so this cannot move to
        // construction.
        baseUrl = getString(R.string.base_url)
        // The billing SDK is configured at start, before any screen asks for the customer.
        paywallManager = PurchasesModule.providePaywallManager(dispatchers, PurchasesModule.providePurchases(this))
        // Only a JumpstartApplication gets an app-open ad manager, and that manager is handed this
        // application.
        if (this is JumpstartApplication) appOpenAdManager = AppOpenAdManager(this)
    }
}
