/*
 * Defines the dispatcher type and its single default object.
 */
package app.dispatchers

/** The coroutine dispatchers that the app's objects are handed. */
interface AppDispatchers

object DefaultDispatchers : AppDispatchers
