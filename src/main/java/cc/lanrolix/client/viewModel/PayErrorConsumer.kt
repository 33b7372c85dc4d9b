/*
 * Handles errors from the purchase chain: it sets payState to 9, then to 4 for an
 * IllegalStateException or IabAsyncInProgressException, such as the one CheckPriceConsumer throws
 * while another operation holds the helper, and to 2 for anything else.
 */
package cc.lanrolix.client.viewModel

import cc.lanrolix.client.bill.IabHelper

import io.reactivex.functions.Consumer

class PayErrorConsumer(private val model: MissionViewModel) : Consumer<Any?> {
    @Throws(Exception::class, IabHelper.IabAsyncInProgressException::class)
    override fun accept(value: Any?) {
        val throwable = value as Throwable
        throwable.printStackTrace()
        model.payState!!.setValue(9)
        if (throwable is IllegalStateException || throwable is IabHelper.IabAsyncInProgressException) {
            // 已有支付在进行
            model.payState!!.setValue(4)
        } else {
            model.payState!!.setValue(2)
        }
    }
}
