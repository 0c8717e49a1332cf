/*
 * Hosts one Hotwire navigator and wraps it with a Compose top bar, a Compose tab bar, a banner ad
 * and notification-permission handling. onCreate wires everything in order: Hotwire setup, splash
 * screen, layout, observers for the view model's tab state and routes, the subscription listener,
 * and a delayed banner load. Banner state lives in bannerContainer and bannerAdView. loadBannerAd
 * builds a hidden ad, the AdEventListener callbacks show it or schedule a retry, and a
 * subscription change or onDestroy tears it down. Notification extras from onNewIntent and onStart
 * go to the view model.
 */
package com.velvotor.androidai.main

import ads.AdEventListener
import ads.BannerAdView

import android.Manifest
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import androidx.activity.enableEdgeToEdge
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import androidx.compose.ui.platform.ComposeView
import androidx.core.splashscreen.SplashScreen.Companion.installSplashScreen
import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.isGone
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import androidx.navigation.Navigation

import com.velvotor.androidai.R
import com.velvotor.androidai.http.models.NavigationTabData

import com.google.android.material.snackbar.Snackbar
import com.google.firebase.Firebase
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.analytics.analytics

import app.network.AppUrls
import app.paywall.PaywallManager

import dev.hotwire.navigation.navigator.NavigatorConfiguration
import dev.hotwire.navigation.util.applyDefaultImeWindowInsets

import hotwire.HotwireInitializer

import javax.inject.Inject

import kotlinx.coroutines.flow.MutableStateFlow

import logcat.LogPriority
import logcat.logcat

import ui.TopBar

import util.SubscriptionStatus
import util.hasNotificationPermission

/**
 * The activity is its own banner listener, because loadBannerAd passes `this` to
 * setAdEventListener, so the overrides below receive every banner callback.
 */
class MainActivity :
    BaseActivity(),
    AdEventListener {
    @Inject
    lateinit var hotwireInitializer: HotwireInitializer

    @Inject
    lateinit var appUrls: AppUrls

    /**
     * Attached in onCreate and detached in onDestroy, so it holds this activity only between those
     * two calls.
     */
    @Inject
    lateinit var paywallManager: PaywallManager

    private lateinit var analytics: FirebaseAnalytics

    private val viewModel: MainViewModel by viewModels()
    /**
     * Assigned in onCreate right after the layout is inflated. The unsubscribed branch of
     * subscriptionObserver assigns it again from the same id. Any banner method that reads it
     * before the first assignment throws UninitializedPropertyAccessException.
     */
    private lateinit var bannerContainer: FrameLayout
    /**
     * Null before the first load, after a subscription tears the banner down, and after onDestroy.
     * The failure retry reloads whatever view this field holds, so a retry reuses the last created
     * view instead of building a new one.
     */
    private var bannerAdView: BannerAdView? = null
    /**
     * Set to true before installSplashScreen runs, so the keep-on-screen condition is already
     * false at its first check.
     */
    private var contentReady = false
    /** Runs the delayed banner load and retry; its pending tasks are dropped in `onDestroy`. */
    private val bannerHandler = Handler(Looper.getMainLooper())
    /**
     * Kept as one stored function so onDestroy can remove the same instance that onCreate
     * registered. runOnUiThread makes the view work run on the main thread whichever thread
     * reports the change.
     */
    private val subscriptionObserver: (Boolean) -> Unit = { hasSubscribed ->
        runOnUiThread {
            if (hasSubscribed) {
                // User subscribed - hide and destroy banner ad view
                bannerContainer.isGone = true
                // The container keeps zero height until onAdLoaded sets WRAP_CONTENT again, so it
                // reserves no space even if something makes it visible.
                bannerContainer.layoutParams.height = 0
                // Completely destroy the banner ad view when subscribed
                bannerAdView?.let { adView ->
                    try {
                        Log.d("MainActivity", "Destroying AdMob banner ad after subscription")
                        // The try only guards the SDK call, so removeAllViews and the nulling
                        // below still run if destroy throws.
                        adView.destroy()
                    } catch (ex: Exception) {
                        Log.e("MainActivity", "Error destroying AdMob banner ad", ex)
                    }
                }
                bannerContainer.removeAllViews()
                bannerAdView = null
                logcat { "\ud83d\udeab Hiding and destroying banner ad - user subscribed" }
            } else {
                // User unsubscribed - recreate and load banner ad view
                bannerContainer = findViewById(R.id.ad_container)
                bannerContainer.isGone = true
                loadBannerAd()
            }
        }
    }

    /**
     * The single navigator is named "main", lives in main_nav_host and starts at the match-day
     * location. setupNavigationTabs looks up its nav controller by the same host id.
     */
    override fun navigatorConfigurations() =
        listOf(
            NavigatorConfiguration(
                name = "main",
                startLocation = appUrls.matchDayLocation(),
                navigatorHostId = R.id.main_nav_host,
            ),
        )

    override fun onCreate(savedInstanceState: Bundle?) {
        enableEdgeToEdge()
        super.onCreate(savedInstanceState)

        // This runs before the layout is inflated and before contentReady is set.
        hotwireInitializer.initialize()
        contentReady = true
        paywallManager.attach(this)

        WindowCompat.setDecorFitsSystemWindows(window, false)

        installSplashScreen().apply {
            setKeepOnScreenCondition {
                !contentReady
            }
        }

        setContentView(R.layout.activity_main)
        // The nav host gets the default IME insets, so web content is padded above the soft
        // keyboard.
        findViewById<View>(R.id.main_nav_host).applyDefaultImeWindowInsets()

        analytics = Firebase.analytics
        setupComposeContent()

        // Observe UI state changes
        viewModel.uiState.observe(
            this,
            Observer { state ->
                when (state) {
                    is UiState.ShowTabs -> setupNavigationTabs(state.tabs)
                    is UiState.HideTabs -> hideComposeView()
                }
            },
        )

        // Observe navigation events
        viewModel.navigationRoute.observe(
            this,
            Observer { route ->
                if (delegate.currentNavigator != null) {
                    // When no navigator exists, the route is dropped with a warning, not queued
                    // for later.
                    delegate.currentNavigator?.route(route)
                } else {
                    logcat(LogPriority.WARN) { "Current navigator is null, cannot navigate. " }
                }
            },
        )

        // Paired with the removal in onDestroy, so every created activity adds exactly one
        // listener.
        SubscriptionStatus.addOnSubscriptionChangeListener(subscriptionObserver)

        // Initialize AdMob banner ad view
        bannerContainer = findViewById(R.id.ad_container)
        // The container starts gone and zero-high, so the layout reserves no banner space until
        // onAdLoaded fills it.
        bannerContainer.isGone = true
        bannerContainer.layoutParams.height = 0

        // Ad-free status is read only here at creation. Later changes arrive through
        // subscriptionObserver.
        if (!SubscriptionStatus.isAdFree()) {
            // Loading is delayed by 3000 ms so the first screen can appear before ad work starts.
            // The delay is skipped entirely for ad-free users. The posted runnable is cancelled in
            // `onDestroy`.
            bannerHandler.postDelayed({
                loadBannerAd()
            }, 3000L)
        }

        // This runs on every onCreate, so a recreated activity checks the permission again.
        checkNotificationPermission()
    }

    override fun onDestroy() {
        super.onDestroy()
        SubscriptionStatus.removeOnSubscriptionChangeListener(subscriptionObserver)
        // A null token clears every pending task on this handler, both the first delayed load and
        // any 60-second retry, so neither runs on a destroyed activity.
        bannerHandler.removeCallbacksAndMessages(null)

        // Clean up the paywall manager
        paywallManager.detach()

        // The view is detached after destroy so the container holds no reference to it.
        bannerAdView?.let { adView ->
            try {
                Log.d("MainActivity", "Destroying AdMob banner ad")
                adView.destroy()
                bannerContainer.removeView(adView)
            } catch (e: Exception) {
                Log.e("MainActivity", "Error destroying AdMob banner ad view", e)
            }
        }
        bannerAdView = null
    }

    /**
     * This hides the tab bar (compose_toolbar), not the top bar set up in setupComposeContent.
     */
    private fun hideComposeView() {
        findViewById<ComposeView>(R.id.compose_toolbar).isGone = true
    }

    /**
     * The top bar content is set once per creation and does not react to the tab state.
     */
    private fun setupComposeContent() {
        val composeView = findViewById<ComposeView>(R.id.compose_top_bar)
        composeView.setContent {
            TopBar()
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Storing the new intent means later onStart calls read it instead of the launch intent.
        // If onStart follows, the same url and message id are handled a second time.
        setIntent(intent)
        handleNotificationIntent(intent)
    }

    override fun onStart() {
        super.onStart()
        // Every onStart re-reads the current intent, so coming back from the background passes the
        // same notification data to the view model again.
        handleNotificationIntent(intent)
    }

    private fun handleNotificationIntent(intent: Intent?) {
        // Missing extras become empty strings. For example, a push with a url but no
        // "google.message_id" gives messageId "", so the check below only logs.
        val url = intent?.getStringExtra("url") ?: ""
        val messageId = intent?.getStringExtra("google.message_id") ?: ""
        logcat { "URL from Notification: $url ($messageId)" }
        if (url.isNotEmpty() && messageId.isNotEmpty()) {
            viewModel.setLatestNotification(messageId, url)
        } else {
            logcat { "Url or messageId is empty. Not setting latest notification data. Url: $url, messageId: $messageId" }
        }
    }

    /**
     * This only delegates and adds no checks of its own.
     */
    private fun checkNotificationPermission() {
        requestNotificationPermission()
    }

    /**
     * Below API 33 (TIRAMISU) the method does nothing, because notifications need no runtime grant
     * there.
     */
    private fun requestNotificationPermission() {
        // Android versions lower than 13 need no permission
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (hasNotificationPermission(this)) {
                logcat { "App has POST_NOTIFICATIONS enabled!" }
            } else {
                // A user has previously denied the permission - show an explanation
                if (shouldShowRequestPermissionRationale(Manifest.permission.POST_NOTIFICATIONS)) {
                    showPermissionSnackbar()
                } else {
                    // Directly ask for the permission
                    // The registered ActivityResultCallback gets the result of this request
                    notificationPermissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS)
                }
            }
        }
    }

    /**
     * Registered as a property initializer, so it exists during construction, which is before the
     * activity reaches STARTED, as the Activity Result API requires.
     */
    private val notificationPermissionLauncher =
        registerForActivityResult(
            ActivityResultContracts.RequestPermission(),
        ) { isGranted ->
            if (isGranted) {
                logcat { "Permission has been granted." }
            } else {
                logcat { "Permission has been denied." }
                showPermissionSnackbar()
            }
        }

    /**
     * The container is emptied and hidden before a fresh view is built. The new view is kept only
     * in bannerAdView and is added to the container later, in onAdLoaded. A view built by an
     * earlier call is replaced here without a destroy call.
     */
    private fun loadBannerAd() {
        Log.d("MainActivity", "Setting up AdMob banner ad")
        try {
            bannerContainer.isGone = true
            bannerContainer.layoutParams.height = 0
            bannerContainer.removeAllViews()
            val adView = BannerAdView(this)
            adView.setAdUnitId(adUnitId)
            adView.setPrebidConfigId("loyal-banner")
            adView.setBannerSize(BannerAdView.defaultBannerSize())
            adView.setAdEventListener(this)
            // Zero is a fully transparent color, so no background shows around a banner narrower
            // than the screen.
            adView.setBackgroundColor(0)
            bannerAdView = adView
            adView.loadAd()
        } catch (e: Exception) {
            // If setup fails, the container stays hidden and no retry is scheduled.
            Log.e("MainActivity", "❌ Error setting up AdMob banner ad", e)
        }
    }

    override fun onAdDisplayed() {
        Log.d("MainActivity", "📱 Banner ad displayed")
    }

    /**
     * The container is collapsed on the main thread, and one retry is posted on bannerHandler. A
     * later failure posts another, so retries repeat every 60000 ms while loads keep failing.
     */
    override fun onAdFailedToLoad(error: String) {
        Log.e("MainActivity", "❌ Banner ad load failed: $error")
        // Don't show ads if user is subscribed (safety check)
        if (SubscriptionStatus.isAdFree()) {
            Log.d("MainActivity", "User is ad-free, ignoring ad load failure")
            return
        }
        runOnUiThread {
            bannerContainer.isGone = true
            bannerContainer.layoutParams.height = 0
        }
        // Retry loading after 60 seconds
        bannerHandler.postDelayed({
            // Status is checked again when the retry fires, because the user may subscribe during
            // the wait.
            if (!SubscriptionStatus.isAdFree()) {
                Log.d("MainActivity", "Retrying banner ad load...")
                bannerAdView?.loadAd()
            }
        }, 60000)
    }

    /**
     * Status is checked again because the user may subscribe between the load request and this
     * callback.
     */
    override fun onAdLoaded() {
        Log.d("MainActivity", "✅ Banner ad loaded successfully")
        runOnUiThread {
            // Double-check subscription status before showing ad
            if (!SubscriptionStatus.isAdFree()) {
                // Show banner, put ad view in container as child
                val adView = bannerAdView
                if (adView != null) {
                    // The container is cleared first so it only ever shows this one ad view.
                    bannerContainer.removeAllViews()
                    val params =
                        FrameLayout.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT,
                        ).apply { gravity = android.view.Gravity.CENTER }
                    bannerContainer.addView(adView, params)
                    // This restores the height that loadBannerAd and the failure path set to 0.
                    // Without it, the visible container would stay zero-high.
                    bannerContainer.layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
                    bannerContainer.setVisibility(View.VISIBLE)
                    Log.d("MainActivity", "✅ AdMob banner ad view added and shown")
                }
            } else {
                Log.d("MainActivity", "User is subscribed, not showing loaded banner ad")
            }
        }
    }

    override fun onAdClicked() {
        Log.d("MainActivity", "👆 Banner ad clicked")
    }

    /**
     * Each ShowTabs emission calls this again. Every call adds another destination listener to the
     * same controller and replaces the tab bar content with a new route flow.
     */
    private fun setupNavigationTabs(tabs: LiveData<List<NavigationTabData>>) {
        val composeToolbar = findViewById<ComposeView>(R.id.compose_toolbar)
        composeToolbar.isGone = false
        // Holds the "location" argument of the latest destination. It starts empty until the first
        // destination change.
        val currentRoute = MutableStateFlow("")

        logcat { "Adding destination changed listener" }
        Navigation
            .findNavController(
                delegate.activity,
                R.id.main_nav_host,
            ).addOnDestinationChangedListener { controller, _, arguments ->
                val location = arguments?.getString("location", "") ?: ""
                logcat { "Navigating to new location: $location" }
                currentRoute.value = location

                // A previous back-stack entry means a detail page is showing. In that case the
                // tabs are hidden and the bottom inset padding moves onto whichever view sits at
                // the bottom.
                val isInDetailView = controller.previousBackStackEntry != null
                logcat { "Is detail page: $isInDetailView" }

                val navHost = findViewById<View>(R.id.main_nav_host)
                // In a detail view the bottom system-bar inset goes to the lowest visible view.
                // With a banner showing, the banner gets systemBars.bottom and the nav host gets
                // 0. Without a banner, the nav host gets it and the banner gets 0.
                if (isInDetailView) {
                    composeToolbar.isGone = true
                    // Add bottom padding when banner is visible in detail view
                    if (bannerContainer.visibility == View.VISIBLE) {
                        ViewCompat.setOnApplyWindowInsetsListener(bannerContainer) { view, insets ->
                            val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
                            // Apply padding to account for system navigation bar
                            view.setPadding(
                                view.paddingLeft,
                                view.paddingTop,
                                view.paddingRight,
                                systemBars.bottom,
                            )
                            insets
                        }
                        // requestApplyInsets makes the new listener run now instead of waiting for
                        // the next inset dispatch.
                        bannerContainer.requestApplyInsets()
                        ViewCompat.setOnApplyWindowInsetsListener(navHost) { view, insets ->
                            view.setPadding(
                                view.paddingLeft,
                                view.paddingTop,
                                view.paddingRight,
                                0,
                            )
                            insets
                        }
                        // Zeroed directly because the new listener only runs at the next inset
                        // dispatch, and none is requested for the nav host in this branch.
                        navHost.setPadding(
                            navHost.paddingLeft,
                            navHost.paddingTop,
                            navHost.paddingRight,
                            0,
                        )
                    } else {
                        // When banner is not visible, still apply system window insets for navigation
                        ViewCompat.setOnApplyWindowInsetsListener(navHost) { view, insets ->
                            val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
                            view.setPadding(
                                view.paddingLeft,
                                view.paddingTop,
                                view.paddingRight,
                                systemBars.bottom,
                            )
                            insets
                        }
                        // This applies the nav host's bottom padding now, before the banner's
                        // padding is cleared below.
                        navHost.requestApplyInsets()
                        ViewCompat.setOnApplyWindowInsetsListener(bannerContainer) { view, insets ->
                            view.setPadding(
                                view.paddingLeft,
                                view.paddingTop,
                                view.paddingRight,
                                0,
                            )
                            insets
                        }
                        bannerContainer.setPadding(
                            bannerContainer.paddingLeft,
                            bannerContainer.paddingTop,
                            bannerContainer.paddingRight,
                            0,
                        )
                    }
                } else {
                    // On a tab screen, both the nav host and the banner keep zero bottom padding,
                    // through their listeners and through the direct setPadding calls.
                    composeToolbar.isGone = false
                    ViewCompat.setOnApplyWindowInsetsListener(navHost) { view, insets ->
                        view.setPadding(
                            view.paddingLeft,
                            view.paddingTop,
                            view.paddingRight,
                            0,
                        )
                        insets
                    }
                    navHost.setPadding(
                        navHost.paddingLeft,
                        navHost.paddingTop,
                        navHost.paddingRight,
                        0,
                    )
                    // Remove padding when tabs are shown
                    ViewCompat.setOnApplyWindowInsetsListener(bannerContainer) { view, insets ->
                        view.setPadding(
                            view.paddingLeft,
                            view.paddingTop,
                            view.paddingRight,
                            0,
                        )
                        insets
                    }
                    bannerContainer.setPadding(
                        bannerContainer.paddingLeft,
                        bannerContainer.paddingTop,
                        bannerContainer.paddingRight,
                        0,
                    )
                }
            }

        // The tab content gets the same route flow that the destination listener above updates.
        composeToolbar.setContent {
            MainActivityTabsContent(tabs, currentRoute, this)
        }
    }

    /**
     * The action opens this package's app-details settings page, where the user can turn
     * notifications on by hand. FLAG_ACTIVITY_NEW_TASK starts settings as a separate task.
     */
    private fun showPermissionSnackbar() =
        this.run {
            Snackbar
                .make(
                    findViewById(R.id.main_layout),
                    R.string.notification_permission,
                    Snackbar.LENGTH_LONG,
                ).apply {
                    setAction(R.string.launch_settings) {
                        val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        val uri: Uri = Uri.fromParts("package", packageName, null)
                        intent.data = uri
                        startActivity(intent)
                    }
                    show()
                }
        }

    companion object {
        /**
         * Every BannerAdView built in loadBannerAd gets this unit id.
         */
        private const val adUnitId = "ca-app-pub-0000000000000000/0000000000"
    }
}
