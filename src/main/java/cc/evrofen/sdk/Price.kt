package cc.evrofen.sdk

import androidx.annotation.Keep

/**
 * A product's price as the engine hands it over (ProductInfo, UserOrder, PaymentProgress).
 */
@Keep
class Price
