// Stand-in for Firebase Analytics, which no registry here serves: the app only takes the instance;
// no analytics server is contacted.
package com.google.firebase.analytics

import com.google.firebase.Firebase

/**
 * An empty class, unlike Firebase Analytics, which offers logEvent.
 */
class FirebaseAnalytics internal constructor()

private val instance = FirebaseAnalytics()

val Firebase.analytics: FirebaseAnalytics
    get() = instance
