/*
 * Declares user and notification data types, and a remote source that is built from a base URL and
 * an app version.
 */
package app.data

interface UserRepository

interface NotificationRepository

interface UserRemoteSource

class UserRemoteSourceImpl(baseUrl: String, appVersion: String) : UserRemoteSource
