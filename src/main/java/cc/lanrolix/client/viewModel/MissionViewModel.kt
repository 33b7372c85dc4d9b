package cc.lanrolix.client.viewModel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import android.content.Context
import android.content.Intent
import android.content.pm.ResolveInfo
import android.text.TextUtils

import cc.lanrolix.client.App
import cc.lanrolix.client.api.ApiClient
import cc.lanrolix.client.app.AppConfig
import cc.lanrolix.client.bill.BillingResult
import cc.lanrolix.client.bill.IabHelper
import cc.lanrolix.client.bill.Inventory
import cc.lanrolix.client.bill.Purchase
import cc.lanrolix.client.data.UserInfo
import cc.lanrolix.client.data.source.ProductRepository
import cc.lanrolix.client.data.source.local.AppDataBase
import cc.lanrolix.client.data.source.local.MissionDao
import cc.lanrolix.client.model.PayResponse
import cc.lanrolix.client.utils.JsonUtils

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers

import org.json.JSONException
import org.json.JSONObject

@Suppress("PrivatePropertyName", "PackageName")
class MissionViewModel : ViewModel() {
    var missionDao: MissionDao? = AppDataBase.getInstance().missionDao()
    private val productRepository: ProductRepository = ProductRepository.get()
    val disposables = io.reactivex.disposables.CompositeDisposable()

    var payState: MutableLiveData<Int?>? = null
    var billingHelper: IabHelper? = null
    private val loading = MutableLiveData<Boolean>()
    var inventory: Inventory? = null
    var productId: String? = null

    init {
        billingHelper = IabHelper(App.instance as App)
        billingHelper!!.checkNotDisposed()
        billingHelper!!.debugLog = true
        val qListener = IabHelper.OnSetupFinishedListener { result ->
            queryInventory(result)
        }
        val helper = billingHelper!!
        helper.checkNotDisposed()
        check(!helper.setupDone) { "IAB helper is already set up." }

        helper.serviceConnection = IabHelper.IabHelperServiceConnection(helper, qListener)
        val serviceIntent = Intent("com.android.vending.billing.InAppBillingService.BIND")
        serviceIntent.`package` = "com.android.vending"
        val packageManager = helper.context.packageManager
        val intentServices: List<ResolveInfo>? = packageManager.queryIntentServices(serviceIntent, 0)
        if (!intentServices.isNullOrEmpty()) {
            helper.context.bindService(serviceIntent, helper.serviceConnection, Context.BIND_AUTO_CREATE)
        } else {
            qListener.onIabSetupFinished(BillingResult(3, "Billing service unavailable on device."))
        }
    }

    internal val purchaseListener: IabHelper.OnPurchaseFinishedListener = @Suppress("PrivatePropertyName")
    object : IabHelper.OnPurchaseFinishedListener {
        override fun onIabPurchaseFinished(result: BillingResult, purchase: Purchase?) {
            "purchased result = ${result.message}"
            if (result.isSuccess && purchase != null) {
                payState?.setValue(3)
                val checkDisposable = ApiClient.request("climb/v2/googlePay/paymentSuccessful",
                    ApiClient.ResultTypeToken(),
                    ApiClient.ParamsBody(buildPurchaseJson(productId, purchase.orderId, purchase.token, purchase.signature).toString())
                ).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({ t ->
                        handlePayResult(t!!)
                    }, { e ->
                        handlePayError(e)
                    })
                disposables.add(checkDisposable)
                val consumeDisposable = billingHelper!!.consume(listOf(purchase), inventory)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({ }, {

                    })
                disposables.add(consumeDisposable)
            } else {
                payState!!.setValue(
                    if (!result.isSuccess)
                        4
                    else
                        3
                )
            }

        }
    }

    private fun handlePayResult(result: PayResponse.CheckPayResult) {
        loading.setValue(false)
        val verified = TextUtils.equals("success", result.state)
        payState!!.setValue(
            if (verified)
                5
            else
                6)

        if (verified && !UserInfo.IdentityInfo.getInstance().isPurchased) {
            UserInfo.setIdentityInfo(App.instance as App, JsonUtils.toJson(
                (UserInfo.IdentityInfo.getInstance().apply { isPurchased = true })))
        }
    }

    private fun handlePayError(throwable: Throwable) {
        payState!!.setValue(6)
    }

    companion object {

        private fun buildPurchaseJson(
            productId: String?,
            orderId: String?,
            purchaseToken: String?,
            purchaseSignature: String?
        ): JSONObject {
            val json: JSONObject = baseParams()
            try {
                json.put("purchaseType", "googlePlay")
                json.put("productId", productId)
                json.put("orderId", orderId)
                json.put("purchaseTime", System.currentTimeMillis())
                json.put("purchaseState", "paySuccess")
                json.put("purchaseSignature", purchaseSignature)
                json.put("purchaseToken", purchaseToken)
            } catch (e: JSONException) {
                e.printStackTrace()
            }
            return json
        }

        fun buildWillPayJson(productId: String?, price: Double): JSONObject {
            val json: JSONObject = baseParams()
            try {
                json.put("action", "willPay")
                json.put("productId", productId)
                json.put("price", price)
            } catch (e: JSONException) {
                e.printStackTrace()
            }
            return json
        }

        private fun baseParams(): JSONObject {
            val json = JSONObject()
            try {
                json.put("pkgName", "cc.lanrolix.client")
                json.put("channelName", "googleplay")
                json.put("platForm", AppConfig.platform)
                json.put("userName", UserInfo.IdentityInfo.getInstance().clientId)
                json.put("userToken", UserInfo.IdentityInfo.getInstance().userToken)
                json.put("versionCode", 62)
            } catch (e: JSONException) {
                e.printStackTrace()
            }

            return json
        }

        internal fun buildDeviceParams(): String {
            val json = JSONObject()
            try {
                json.put("deviceId", AppConfig.deviceId)
                json.put("userName", UserInfo.IdentityInfo.getInstance().clientId)
                json.put("versionName", "1.6.46")
                json.put("versionCode", 62)
            } catch (e: JSONException) {
                e.printStackTrace()
            }

            return json.toString()
        }
    }

    override fun onCleared() {
        super.onCleared()
        missionDao = null
        disposables.dispose()
        inventory = null
        val helper = billingHelper!!
        synchronized(helper.asyncInProgressLock) {
            // 异步操作进行中时，待其结束后再释放
            if (helper.asyncInProgress) {
                helper.disposeAfterAsync = true
            } else {
                try {
                    helper.dispose()
                } catch (e: IabHelper.IabAsyncInProgressException) {
                }
            }
        }
        billingHelper = null
    }

    private fun queryInventory(result: BillingResult) {
        val inventoryDisposable = Observable.create(
            IabHelper.IabHelperInventoryEmitter(billingHelper!!)
        ).flatMap { o ->
            val inventory = o as Inventory
            this.inventory = inventory
            inventory.allPurchases
            if (inventory.allPurchases.isNotEmpty()) {
                billingHelper!!.consume(inventory.allPurchases, inventory)
            } else {
                Observable.just(inventory)
            }
        }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ result ->
                this.inventory = result
            }, { })
        disposables.add(inventoryDisposable)
    }
}
