/*
 * Runs when a server price check answers: it records the check outcome in the view model's
 * payState, then starts a Google Play in-app purchase for sku through the view model's IabHelper.
 * Any launch failure goes to the view model's purchase listener. The helper's async flag is
 * claimed under its lock before the service call and released with flagEndAsync on every failure
 * path, so a second purchase started meanwhile throws IabAsyncInProgressException instead of
 * overlapping.
 */
package cc.lanrolix.client.viewModel

import android.app.Activity
import android.app.PendingIntent
import android.content.Intent
import android.content.IntentSender
import android.os.RemoteException
import android.text.TextUtils

import cc.lanrolix.client.bill.BillingResult
import cc.lanrolix.client.bill.IabHelper
import cc.lanrolix.client.model.PayResponse

import io.reactivex.functions.Consumer

class CheckPriceConsumer(
    private val model: MissionViewModel,
    private val amount: Double,
    private val activity: Activity,
    private val sku: String?
) : Consumer<Any?> {

    @Throws(Exception::class, IabHelper.IabAsyncInProgressException::class)
    override fun accept(value: Any?) {
        // The value must be a PayResponse.CheckPrice; any other type throws ClassCastException
        // here, before payState is touched.
        val price = value as PayResponse.CheckPrice

        model.payState!!.setValue(9)
        // The check passes only when state is exactly "success" and purchasePrice equals amount
        // exactly as a Double; otherwise payState stays at 9.
        if (!TextUtils.equals("success", price.state)
            || amount != price.purchasePrice
        ) {
            // 价格校验未通过
        } else {
            // 价格校验通过
            model.payState!!.setValue(1)
        }

        val helper = model.billingHelper!!
        val listener = model.purchaseListener
        val payload = MissionViewModel.buildDeviceParams()
        helper.checkNotDisposed()
        helper.checkSetupDone("launchPurchaseFlow")
        // Check and set happen in one synchronized block, so two callers cannot both see the flag
        // clear and both start.
        synchronized(helper.asyncInProgressLock) {
            if (helper.asyncInProgress) {
                throw IabHelper.IabAsyncInProgressException("Can't start async operation (launchPurchaseFlow) because another async operation ("
                        + helper.asyncOperation + ") is in progress.")
            }
            helper.asyncOperation = "launchPurchaseFlow"
            helper.asyncInProgress = true
        }
        try {
            "Constructing buy intent for $sku, item type: inapp"
            // API version 3 buy request with the device-parameter JSON as developer payload; any
            // response code other than 0 counts as failure.
            val bundle = helper.service.getBuyIntent(3, helper.context.packageName, sku, "inapp", payload)
            val responseCode = IabHelper.getResponseCodeFromBundle(bundle)
            if (responseCode != 0) {
                "Unable to buy item, Error response: " + IabHelper.getResponseDesc(responseCode)
                helper.flagEndAsync()
                val failure = BillingResult(responseCode, "Unable to buy item")
                listener.onIabPurchaseFinished(failure, null)
                return
            }
            val pendingIntent = bundle.getParcelable<PendingIntent>("BUY_INTENT")
            "Launching buy intent for $sku. Request code: 10001"
            // The request code, listener and item type are stored on the helper and the async flag
            // is left set, because the purchase result arrives through the activity's result
            // callback, not through this method.
            helper.requestCode = 10001
            helper.purchaseListener = listener
            helper.purchasingItemType = "inapp"
            activity.startIntentSenderForResult(pendingIntent!!.intentSender, 10001, Intent(), 0, 0, 0)
        } catch (e: IntentSender.SendIntentException) {
            "SendIntentException while launching purchase flow for sku $sku"
            e.printStackTrace()
            helper.flagEndAsync()
            val failure = BillingResult(-1004, "Failed to send intent.")
            listener.onIabPurchaseFinished(failure, null)
        } catch (e: RemoteException) {
            "RemoteException while launching purchase flow for sku $sku"
            e.printStackTrace()
            helper.flagEndAsync()
            val failure = BillingResult(-1001, "Remote exception while starting purchase flow")
            listener.onIabPurchaseFinished(failure, null)
        }
    }
}
