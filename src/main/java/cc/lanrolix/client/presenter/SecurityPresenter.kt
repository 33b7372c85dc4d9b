/*
 * Wraps the account-security server calls: fetching and confirming a two-factor key, sending and
 * checking mail verification codes, and setting a pay password. Each call builds a JSON body and
 * posts it through ApiClient. It then maps the response's state string either to 0 or to a thrown
 * ErrnoException whose number reaches the subscriber's onError. Instance state is the last fetched
 * googleKey and the mailCodeId. sendVerificationCode stores mailCodeId, and checkGoogleCode needs
 * it for any action other than check, so a code must be sent first. Successful steps also update
 * the stored identity info and preferences.
 */
package cc.lanrolix.client.presenter

import android.accounts.NetworkErrorException
import android.content.Context
import android.content.Intent
import android.text.TextUtils
import cc.lanrolix.client.App
import cc.lanrolix.client.R
import cc.lanrolix.client.api.ApiClient
import cc.lanrolix.client.api.CheckGoogleRequestBody
import cc.lanrolix.client.api.CheckGoogleResponseType
import cc.lanrolix.client.api.GoogleCodeRequestBody
import cc.lanrolix.client.api.GoogleCodeResponseType
import cc.lanrolix.client.app.AppConfig
import cc.lanrolix.client.data.UserInfo
import cc.lanrolix.client.model.BaseResponse
import cc.lanrolix.client.model.BaseStateInfo
import cc.lanrolix.client.model.CheckResponse
import cc.lanrolix.client.model.VerificationResponse
import cc.lanrolix.client.utils.JsonUtils
import cc.lanrolix.client.utils.NetworkUtils
import cc.lanrolix.client.utils.PrefsUtils
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import org.json.JSONException
import org.json.JSONObject

class SecurityPresenter {
    /**
     * Set only by parseGoogleKey. A key that fetchGoogleKey serves from prefs does not fill this
     * field, yet checkGoogleCode sends this field.
     */
    @JvmField
    var googleKey: String? = null
    private val disposables: CompositeDisposable

    @JvmField
    var mailCodeId: String?

    init {
        disposables = CompositeDisposable()
        // Restored from prefs, so a code sent in an earlier session can still be checked.
        mailCodeId = PrefsUtils.get(App.instance).getString("mail_code_id")
    }

    /**
     * Uses the stored google_key unless forceStart is set or the stored value is null or empty; a
     * key fetched from the server is not written to prefs here.
     */
    fun fetchGoogleKey(forceStart: Boolean): Observable<String> {
        if (forceStart) {
            return requestGoogleKey()
        }

        val googleKey = PrefsUtils.get(App.instance).getString("google_key")
        return if (TextUtils.isEmpty(googleKey)) {
            requestGoogleKey()
        } else Observable.just(googleKey)
    }

    private fun requestGoogleKey(): Observable<String> {
        val data = buildBaseParams()

        try {
            // Throws if no identity is loaded; clientTime is the device clock in milliseconds.
            data.put("userName", UserInfo.IdentityInfo.getInstance()!!.getClientId())
            data.put("clientTime", System.currentTimeMillis())
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        return ApiClient.post("climb/v2/code/getGoogleCode",
                GoogleCodeResponseType(),
                GoogleCodeRequestBody(data.toString()))
                .toObservable()
                .map { this.parseGoogleKey(it) }
    }

    /**
     * State 0 caches and returns the key; states 1 and 2 throw codes 10 and 1, and any other state
     * falls through to code 404.
     */
    private fun parseGoogleKey(response: BaseResponse<*>): String {
        when ((response.data as BaseStateInfo.GoogleCertResponse).getState()) {
            "0" -> {
                googleKey = (response.data as BaseStateInfo.GoogleCertResponse).googleKey
                return googleKey!!
            }

            "1" -> throw ErrnoException("error", 10)

            "2" -> throw ErrnoException("error", 1)
        }
        throw ErrnoException("error", 404)
    }

    fun checkGoogleCode(mailCode: String, googleCode: String, action: String): Observable<Int> {
        // Every action except check needs a mailCodeId; without one it fails at once with code 8,
        // the same code the server's state 2 maps to.
        if (!TextUtils.equals("check", action) && TextUtils.isEmpty(mailCodeId)) {
            return Observable.error(ErrnoException("code id is empty", 8))
        }

        val data = buildBaseParams()
        try {
            data.put("userName", UserInfo.IdentityInfo.getInstance()!!.getClientId())
            data.put("googleCode", googleCode)
            // googleKey is sent empty when no authenticator code is given, and mailCodeId is sent
            // empty for check.
            data.put("googleKey", if (TextUtils.isEmpty(googleCode)) "" else this.googleKey)
            data.put("action", action)
            data.put("clientTime", System.currentTimeMillis())
            data.put("mailCode", mailCode)
            data.put("mailCodeId", if (TextUtils.equals("check", action)) "" else mailCodeId)
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        return ApiClient.post("climb/v2/code/checkGoogleCode",
                CheckGoogleResponseType(),
                CheckGoogleRequestBody(data.toString()))
                .toObservable()
                .map { parseGoogleCertResult(action, it) }
    }


    fun sendVerificationCode(sendAddress: String, sendType: String): Observable<Int> {
        // Fails at once with NetworkErrorException when offline, before any body is built.
        if (!NetworkUtils.isNetworkAvailable(App.instance)) {
            return Observable.error(NetworkErrorException())
        }

        val data = JSONObject()
        try {
            data.put("deviceid", AppConfig.deviceId)
            data.put("language", AppConfig.language)
            data.put("sendaddress", sendAddress)
            data.put("sendtype", sendType)
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        return ApiClient.sendVerification(data.toString())
                .map { this.parseVerificationResult(it) }
                .toObservable()
    }

    /**
     * Only "0" stores the verification id, in both the field and prefs. "3" maps to 3 and "2" maps
     * to 1. An unrecognised state maps to 404, as in parseGoogleKey.
     */
    private fun parseVerificationResult(response: BaseResponse<*>): Int {
        var errorCode = 0
        when ((response.data as VerificationResponse).getState()) {
            "0" -> {
                mailCodeId = (response.data as VerificationResponse).getVerification_id()
                PrefsUtils.get(App.instance).putString("mail_code_id", mailCodeId)
            }

            "3" -> errorCode = 3

            "2" -> errorCode = 1

            else -> errorCode = 404
        }
        if (errorCode != 0) {
            throw ErrnoException("", errorCode)
        }
        return 0
    }

    /**
     * Marks the allowed action strings at source level only; nothing checks the value at runtime.
     */
    @Retention(AnnotationRetention.SOURCE)
    annotation class PayPasswordAction

    companion object {

        @JvmStatic
        fun verifyPayPassword(email: String, code: String, @PayPasswordAction action: String): Observable<Int> {
            if (!NetworkUtils.isNetworkAvailable(App.instance)) {
                return Observable.error(NetworkErrorException())
            }

            val paramData = JSONObject()
            try {
                paramData.put("deviceid", AppConfig.deviceId)
                paramData.put("appname", App.instance.getString(R.string.app_name))
                paramData.put("pkgname", "cc.lanrolix.client")
                paramData.put("appversion", "1.6.46")
                paramData.put("mail", email)
                paramData.put("paypwd", code)
                paramData.put("action", action)
            } catch (e: JSONException) {
                e.printStackTrace()
            }

            return ApiClient.payPassword(paramData.toString())
                    .toObservable()
                    .map { this.parsePayPasswordResult(it) }
        }

        /**
         * State 0 sets the pay-password flag on the cached identity and saves it as JSON. State 1
         * throws 9, state 5 throws 1, and anything else throws 404.
         */
        private fun parsePayPasswordResult(response: BaseResponse<*>): Int {
            var errorCode = 0
            when ((response.data as BaseStateInfo.PayPasswordResponse).getState()) {
                "0" -> {
                    val iden = UserInfo.IdentityInfo.getInstance()
                    iden!!.setHasPayPassword(true)
                    UserInfo.setIdentityInfo(App.instance, JsonUtils.toJson(iden))
                }

                "1" -> errorCode = 9

                "5" -> errorCode = 1

                else -> errorCode = 404
            }
            if (errorCode != 0) {
                throw ErrnoException("error", errorCode)
            }
            return 0
        }

        @JvmStatic
        fun checkVerificationCode(address: String,
                                  code: String,
                                  codeId: String,
                                  sendType: String): Observable<Int> {
            if (!NetworkUtils.isNetworkAvailable(App.instance)) {
                return Observable.error(NetworkErrorException("net is not available"))
            }

            val data = JSONObject()
            try {
                data.put("codeid", codeId)
                data.put("sendcode", code)
                data.put("sendaddress", address)
                data.put("sendtype", sendType)
            } catch (e: JSONException) {
                e.printStackTrace()
            }

            return ApiClient.checkVerification(data.toString())
                    .map { this.parseCheckResult(it) }
                    .toObservable()
        }

        /**
         * Example: state 2 throws ErrnoException with code 4; only state 0 returns, and then
         * always 0.
         */
        private fun parseCheckResult(response: BaseResponse<*>): Int {
            var errorCode = 0
            when ((response.data as CheckResponse).getState()) {
                "0" -> {
                }

                "1" -> errorCode = 5

                "2" -> errorCode = 4

                "3" -> errorCode = 1

                else -> errorCode = 404
            }
            if (errorCode != 0) {
                throw ErrnoException("error", errorCode)
            }
            return errorCode
        }

        /**
         * On state 0, action close clears the certification flag and any other action sets it. The
         * identity is then saved and google_key is removed, so the next fetchGoogleKey asks the
         * server. States 1, 2 and 4 throw 6, 8 and 1.
         */
        private fun parseGoogleCertResult(action: String, response: BaseResponse<*>): Int {
            var errorCode = 0
            when ((response.data as BaseStateInfo.GoogleCertResponse).getState()) {
                "0" -> {
                    if ("close" == action) {
                        UserInfo.IdentityInfo.getInstance()!!.setGoogleCertification(false)
                    } else {
                        UserInfo.IdentityInfo.getInstance()!!.setGoogleCertification(true)
                    }
                    UserInfo.setIdentityInfo(App.instance, JsonUtils.toJson(UserInfo.IdentityInfo.getInstance()!!))

                    val preferences = PrefsUtils.get(App.instance).prefs
                    val editor = preferences.edit()
                    editor.remove("google_key")
                    editor.apply()
                }

                "1" -> errorCode = 6

                "2" -> errorCode = 8

                "4" -> errorCode = 1

                else -> errorCode = 404
            }
            if (errorCode != 0) {
                throw ErrnoException("error", errorCode)
            }
            return errorCode
        }

        /**
         * Shared camel-case body for the code endpoints; a JSONException leaves out the keys not
         * yet added.
         */
        private fun buildBaseParams(): JSONObject {
            val data = JSONObject()
            try {
                data.put("deviceId", AppConfig.deviceId)
                data.put("pkgName", "cc.lanrolix.client")
                data.put("appVersion", "1.6.46")
                data.put("appName", App.instance.getString(R.string.app_name))
                data.put("channelName", AppConfig.channelName)
                data.put("language", AppConfig.language)
            } catch (e: JSONException) {
                e.printStackTrace()
            }

            return data
        }


        @JvmStatic
        fun maskEmail(emailAddress: String?): String {
            if (!TextUtils.isEmpty(emailAddress)) {
                val index = emailAddress!!.indexOf('@')
                if (index > 0) {
                    if (index > 5) {
                        return (emailAddress.substring(0, 3) + "****"
                                + emailAddress.substring(index - 2, index)
                                + emailAddress.substring(index))
                    }

                    return when {
                        index > 4 -> (emailAddress.substring(0, 2) + "****" + emailAddress.substring(index - 1, index) + emailAddress.substring(index))
                        index > 3 -> (emailAddress.substring(0, 1) + "****" + emailAddress.substring(index))
                        else -> "****" + emailAddress.substring(index)
                    }
                }
                return emailAddress
            }

            return ""
        }

        @JvmStatic
        fun getAuthenticatorIntent(context: Context): Intent? {
            val intent = Intent()
            intent.setClassName(
                    "com.google.android.apps.authenticator2", "com.google.android.apps.authenticator.AuthenticatorActivity")
            return if (intent.resolveActivity(context.packageManager) != null) {
                intent
            } else null
        }
    }
}
