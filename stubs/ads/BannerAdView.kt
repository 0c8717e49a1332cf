// Stand-in for the ad SDK's banner view. Ad services are not rebuilt: loadAd() reports onAdLoaded, or
// onAdFailedToLoad while a test has switched AdFill to no fill; destroy() ends its callbacks. It draws
// a plain grey box of the banner's size.
package ads

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.os.Handler
import android.os.Looper
import android.util.Size
import android.view.View
import loyalads.AdFill

interface AdEventListener {
    fun onAdLoaded()
    fun onAdFailedToLoad(error: String)
    fun onAdDisplayed()
    fun onAdClicked()
}

class BannerAdView(context: Context) : View(context) {
    private val handler = Handler(Looper.getMainLooper())
    private var listener: AdEventListener? = null
    private var adUnitId = ""
    private var prebidConfigId = ""
    private var bannerSize = defaultBannerSize()

    fun setAdUnitId(adUnitId: String) {
        this.adUnitId = adUnitId
    }

    fun setPrebidConfigId(configId: String) {
        prebidConfigId = configId
    }

    fun setBannerSize(size: Size) {
        bannerSize = size
    }

    fun setAdEventListener(listener: AdEventListener) {
        this.listener = listener
    }

    fun loadAd() {
        handler.post {
            if (AdFill.available) listener?.onAdLoaded() else listener?.onAdFailedToLoad("No fill for $adUnitId ($prebidConfigId)")
        }
    }

    fun destroy() {
        listener = null
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val density = resources.displayMetrics.density
        setMeasuredDimension((bannerSize.width * density).toInt(), (bannerSize.height * density).toInt())
    }

    override fun onDraw(canvas: Canvas) {
        canvas.drawColor(Color.LTGRAY)
    }

    companion object {
        fun defaultBannerSize() = Size(320, 50)
    }
}
