/*
 * Reports a finished ad's error and show progress while those reads still reach native code, then
 * untracks and destroys the ad.
 */
package cc.evrofen.sdk

internal class ShowAdCallback(
    private val base: ActivityBase,
    private val onComplete: ((Ad, Error?, Double) -> Unit)?
) : (Ad) -> Unit {

    override fun invoke(cbAd: Ad) {
        onComplete?.invoke(cbAd, cbAd.getError(), cbAd.getShowProgress())
        // Removal must come before destory, because equality uses _ad and destory sets it to 0.
        base.ads.remove(cbAd)
        cbAd.destory()
    }
}
