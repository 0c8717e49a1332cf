/*
 * Declares the Firebase messaging delegate and the notification manager. The manager's
 * implementation is built from the notification and user repositories, the messaging delegate, a
 * coroutine exception handler, the dispatchers and shared preferences.
 */
package app.notifications

import android.content.SharedPreferences
import app.data.NotificationRepository
import app.data.UserRepository
import app.dispatchers.AppDispatchers
import kotlinx.coroutines.CoroutineExceptionHandler

interface FirebaseMessagingDelegate

class FirebaseMessagingDelegateImpl : FirebaseMessagingDelegate

interface NotificationManager

class NotificationManagerImpl(
    notificationRepository: NotificationRepository,
    userRepository: UserRepository,
    firebaseMessagingDelegate: FirebaseMessagingDelegate,
    coroutineExceptionHandler: CoroutineExceptionHandler,
    dispatchers: AppDispatchers,
    sharedPreferences: SharedPreferences,
) : NotificationManager
