/*
 * Builds the app's service objects by wiring constructor arguments by hand. Each provide method
 * creates a new implementation from the dependencies it is given and keeps nothing between calls,
 * so the caller decides which instances are shared. provideAppController needs a
 * NotificationManager, CookieManagerDelegate and PaywallManager, so those must be built before it.
 * provideNotificationManager in turn takes the FirebaseMessagingDelegate and exception handler
 * that this class provides.
 */
package app.di

import ads.LoyalAdsManager
import android.content.Context
import android.content.SharedPreferences
import kotlinx.coroutines.CoroutineExceptionHandler
import app.dispatchers.DefaultDispatchers
import app.dispatchers.AppDispatchers
import app.core.AppController
import app.core.AppControllerImpl
import app.network.AppUrls
import app.network.CookieManagerDelegate
import app.network.CookieManagerDelegateImpl
import app.notifications.FirebaseMessagingDelegate
import app.notifications.FirebaseMessagingDelegateImpl
import app.notifications.NotificationManager
import app.notifications.NotificationManagerImpl
import app.data.NotificationRepository
import app.paywall.PaywallManager
import app.data.UserRemoteSource
import app.data.UserRemoteSourceImpl
import app.data.UserRepository
import logcat.LogPriority
import logcat.asLog
import logcat.logcat

class AppModule {

    fun provideDispatchers(): AppDispatchers = DefaultDispatchers

    fun provideCookieManagerDelegate(baseUrl : String): CookieManagerDelegate {
        return CookieManagerDelegateImpl(
            baseUrl = baseUrl,
        )
    }

    fun provideExceptionHandler(): CoroutineExceptionHandler {
        // Logs each uncaught coroutine exception at ERROR with its stack trace via asLog and does
        // not rethrow, so the failure of a coroutine launched with this handler ends at the log.
        return CoroutineExceptionHandler { _, throwable ->
            logcat(LogPriority.ERROR) { throwable.asLog() }
        }
    }

    fun provideFirebaseMessagingDelegate(): FirebaseMessagingDelegate {
        return FirebaseMessagingDelegateImpl()
    }

    fun provideAppController(
        context: Context,
        dispatchers: AppDispatchers,
        userRepository: UserRepository,
        appUrls: AppUrls,
        notificationManager: NotificationManager,
        cookieManagerDelegate: CookieManagerDelegate,
        paywallManager: PaywallManager,
        loyalAdsManager: LoyalAdsManager,
    ): AppController {
        // All eight arguments are passed on by name without change, so the constructor's different
        // parameter order (appUrls before userRepository) has no effect.
        return AppControllerImpl(
            context = context,
            dispatchers = dispatchers,
            appUrls = appUrls,
            userRepository = userRepository,
            notificationManager = notificationManager,
            cookieManagerDelegate = cookieManagerDelegate,
            paywallManager = paywallManager,
            loyalAdsManager = loyalAdsManager,
        )
    }

    /**
     * Each call builds a new remote source for the given baseUrl, with appVersion fixed as a
     * string literal rather than read from the build.
     */
    fun provideUserRemoteSource(baseUrl : String): UserRemoteSource {
        return UserRemoteSourceImpl(
            baseUrl = baseUrl,
            appVersion = "426"
        )
    }

    fun provideNotificationManager(
        notificationRepository: NotificationRepository,
        userRepository: UserRepository,
        firebaseMessagingDelegate: FirebaseMessagingDelegate,
        coroutineExceptionHandler: CoroutineExceptionHandler,
        dispatchers: AppDispatchers,
        sharedPreferences: SharedPreferences,
    ): NotificationManager {
        // UserRepository is also an argument of provideAppController, so whether both services see
        // the same repository depends on what the caller passes.
        return NotificationManagerImpl(
            notificationRepository = notificationRepository,
            userRepository = userRepository,
            firebaseMessagingDelegate = firebaseMessagingDelegate,
            coroutineExceptionHandler = coroutineExceptionHandler,
            dispatchers = dispatchers,
            sharedPreferences = sharedPreferences
        )
    }
}
