// Stand-in for Hotwire Native Android's bridge (dev.hotwire.core.bridge), which no registry here serves.
// A page posts {"component", "event", "data"} as JSON through its web fragment's JavaScript interface;
// the named component is created on first use and handed the message; replies go back to the page as
// JSON through the WebView's evaluateJavascript.
package dev.hotwire.core.bridge

import android.webkit.WebView
import dev.hotwire.core.config.Hotwire
import dev.hotwire.navigation.destinations.HotwireDestination
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import logcat.LogPriority
import logcat.logcat

/** A message from the page; [jsonData] is its data as JSON. */
data class Message(val component: String, val event: String, val jsonData: String)

class BridgeComponentFactory(
    val name: String,
    private val create: (String, BridgeDelegate<HotwireDestination>) -> BridgeComponent<HotwireDestination>,
) {
    fun create(delegate: BridgeDelegate<HotwireDestination>) = create(name, delegate)
}

abstract class BridgeComponent<D : HotwireDestination>(val name: String, private val delegate: BridgeDelegate<D>) {
    abstract fun onReceive(message: Message)

    /** Sends [data] to the page as the reply to [event]. */
    inline fun <reified T> replyTo(event: String, data: T) = replyWithJson(event, Json.encodeToString(data))

    @PublishedApi
    internal fun replyWithJson(event: String, jsonData: String) = delegate.reply(Message(name, event, jsonData))
}

/** The bridge of one destination: its page's messages in, its components' replies out. */
class BridgeDelegate<out D : HotwireDestination>(val destination: D, private val webView: WebView) {
    private val components = mutableMapOf<String, BridgeComponent<HotwireDestination>>()

    /** Handles one message that the page posted, on the main thread. */
    fun receive(json: String) {
        val message = Json.parseToJsonElement(json).jsonObject
        val name = message.getValue("component").jsonPrimitive.content
        val component = components[name] ?: Hotwire.bridgeComponentFactory(name)?.create(this)?.also { components[name] = it }
        if (component == null) return logcat(LogPriority.WARN) { "No bridge component registered as $name" }
        component.onReceive(Message(name, message.getValue("event").jsonPrimitive.content, message["data"]?.toString() ?: "{}"))
    }

    internal fun reply(message: Message) {
        val json = buildJsonObject {
            put("component", JsonPrimitive(message.component))
            put("event", JsonPrimitive(message.event))
            put("data", Json.parseToJsonElement(message.jsonData))
        }
        webView.evaluateJavascript("window.HotwireNative.receive($json)", null)
    }
}
