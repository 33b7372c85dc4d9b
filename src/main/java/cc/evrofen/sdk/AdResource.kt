package cc.evrofen.sdk

import androidx.annotation.Keep

/**
 * What an ad backend loaded for an Ad (AdBackend.adLoad, Ad.getResource).
 */
@Keep
class AdResource
