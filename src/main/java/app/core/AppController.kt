/*
 * Declares a controller interface with no members, plus an implementation that is built from the
 * app's shared services: context, dispatchers, URLs, user data, notifications, cookies, paywall
 * and ads.
 */
package app.core

import ads.LoyalAdsManager
import android.content.Context
import app.data.UserRepository
import app.dispatchers.AppDispatchers
import app.network.AppUrls
import app.network.CookieManagerDelegate
import app.notifications.NotificationManager
import app.paywall.PaywallManager

interface AppController

class AppControllerImpl(
    context: Context,
    dispatchers: AppDispatchers,
    appUrls: AppUrls,
    userRepository: UserRepository,
    notificationManager: NotificationManager,
    cookieManagerDelegate: CookieManagerDelegate,
    paywallManager: PaywallManager,
    loyalAdsManager: LoyalAdsManager,
) : AppController
