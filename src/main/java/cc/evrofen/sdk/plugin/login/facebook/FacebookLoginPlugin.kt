/*
 * Registers a "facebook" external-user provider with the Sdk and runs the Facebook login flow by
 * hand. The login lambda swaps in a fresh LoginManager callback, installs one shared result
 * forwarder per activity, builds a read-permission LoginClient.Request, registers a static login
 * callback and starts FacebookActivity for a result. Activity results then flow through
 * resultCallback into this plugin's CallbackManagerImpl, or into the static callbacks, and on to
 * LoginManager, which reports to FacebookLoginCallback. The logout lambda clears the current token
 * and profile, turns off express login and reports completion.
 */
package cc.evrofen.sdk.plugin.login.facebook

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.os.AsyncTask
import android.os.Bundle

import app.network.Named

import app.sdk.facebook.FacebookLoginCallback

import cc.evrofen.sdk.ExternalUser
import cc.evrofen.sdk.Sdk

import com.facebook.AccessToken
import com.facebook.AccessTokenTracker
import com.facebook.CallbackManager
import com.facebook.FacebookActivity
import com.facebook.FacebookException
import com.facebook.FacebookSdk
import com.facebook.Profile
import com.facebook.internal.CallbackManagerImpl
import com.facebook.internal.Validate
import com.facebook.login.LoginClient
import com.facebook.login.LoginManager

import java.util.Collections
import java.util.HashSet
import java.util.UUID

class FacebookLoginPlugin(
    context: Context,
    private val sdk: Sdk,
    @JvmField val debug: Boolean
): Named {

    override fun getName() = "FacebookLogin"

    /**
     * Assigned from createExternalUser in init; the logout lambda reads it, and while it is null
     * logout completion is not reported.
     */
    @JvmField var externalUser: ExternalUser? = null
    private var accessTokenTracker: AccessTokenTracker? = null

    /**
     * resultCallback casts this to CallbackManagerImpl, so another implementation would throw
     * there, while null makes results be ignored.
     */
    @JvmField var callbackManager: CallbackManager? = CallbackManagerImpl()

    /**
     * The profile query of the latest login; FacebookLoginCallback cancels it when a newer login
     * succeeds.
     */
    @JvmField var profileRequest: AsyncTask<*, *, *>? = null

    /**
     * A callback registered on this plugin's manager for the request code wins; otherwise the
     * static callback for that code runs. Results with null data are dropped.
     */
    private val resultCallback: (Int, Int, Intent?) -> Unit = { requestCode, resultCode, data ->
        if (data != null) {
            (callbackManager as CallbackManagerImpl?)?.let { cm ->
                cm.callbacks[requestCode]?.also {
                    it.onActivityResult(resultCode, data)
                } ?: run {
                    // The static callback map is shared, so it is read while holding the
                    // CallbackManagerImpl class lock.
                    val staticCallback = synchronized(CallbackManagerImpl::class.java) {
                        CallbackManagerImpl.staticCallbacks[requestCode]
                    }
                    if (staticCallback != null) {
                        staticCallback.onActivityResult(resultCode, data)
                    }
                }
            }
        }
    }

    init {
        // The first lambda logs in using the activity carried by its argument; the second logs
        // out.
        externalUser = sdk.createExternalUser("facebook", {
            LoginManager.getInstance().also { lm ->

                lm.unregisterCallback(callbackManager)

                val ctx = it.activity
                // register the result handler only once per activity
                var registered = false
                // Compares against the single resultCallback field value, so a repeat login from
                // the same activity finds the existing handler instead of adding a duplicate.
                for (h in sdk.resultHandlers) {
                    if (h.context != ctx || h.callback != resultCallback) continue
                    registered = true
                    break
                }
                if (!registered) {
                    sdk.resultHandlers.add(Sdk.ResultHandler(ctx, resultCallback))
                }
                // Only read permissions are allowed; a publish permission throws FacebookException
                // before anything is logged or started.
                val permissions = arrayOf("email", "user_posts").toSet()
                for (permission in permissions) {
                    if (LoginManager.isPublishPermission(permission))
                        throw FacebookException(String.format(
                                "Cannot pass a publish or manage permission (%s) to a request for read authorization",
                                permission))
                }
                // Each attempt gets a fresh UUID request id and uses the LoginManager's current
                // behavior, audience and auth type.
                val request = LoginClient.Request(
                        lm.loginBehavior, Collections.unmodifiableSet(HashSet(permissions)), lm.defaultAudience,
                        lm.authType, FacebookSdk.getApplicationId(), UUID.randomUUID().toString())
                // Marks the request as a re-request when an access token is already active.
                request.setRerequest(AccessToken.isCurrentAccessTokenActive())
                Validate.notNull(ctx, "activity")
                lm.logStartLogin(ctx, request)
                // Makes LoginManager the static handler for the login request code, reached when
                // no instance callback matches.
                CallbackManagerImpl.registerStaticCallback(
                        CallbackManagerImpl.RequestCodeOffset.Login.toRequestCode(),
                        CallbackManagerImpl.Callback { resultCode, data -> lm.onActivityResult(resultCode, data) })
                val intent = Intent()
                intent.setClass(FacebookSdk.getApplicationContext(), FacebookActivity::class.java)
                intent.setAction(request.loginBehavior.toString())
                val fragmentArguments = Bundle()
                fragmentArguments.putParcelable("request", request)
                intent.putExtra("com.facebook.LoginFragment:Request", fragmentArguments)
                var started = false
                // Starting is tried only when FacebookActivity resolves; a swallowed
                // ActivityNotFoundException leads to the same failure path.
                if (FacebookSdk.getApplicationContext().packageManager.resolveActivity(intent, 0) != null) {
                    try {
                        ctx.startActivityForResult(intent, LoginClient.getLoginRequestCode())
                        started = true
                    } catch (e: ActivityNotFoundException) {
                    }
                }
                // A failed start is logged as an ERROR completion and thrown, so no callback is
                // registered for that attempt.
                if (!started) {
                    val exception = FacebookException("Log in attempt failed: FacebookActivity could not be started. Please make sure you added FacebookActivity to the AndroidManifest.")
                    lm.logCompleteLogin(ctx, LoginClient.Result.Code.ERROR, null as Map<String, String>?, exception, false, request)
                    throw exception
                }
                // Registered only after a successful start; the unregister at the top keeps just
                // the newest attempt's callback.
                lm.registerCallback(callbackManager, FacebookLoginCallback(this@FacebookLoginPlugin, lm, it))
            }
        },
        {
            LoginManager.getInstance().also { lm ->
                AccessToken.setCurrentAccessToken(null)
                Profile.setCurrentProfile(null)
                // Turns off express login in LoginManager's shared preferences before logout is
                // reported.
                lm.sharedPreferences.edit().also { p ->
                    p.putBoolean("express_login_allowed", false)
                    p.apply()
                }
                externalUser?.reportLogoutComplete()
            }
        })
        // Adds the plugin as an Sdk listener once the external user has been created.
        sdk.addListener(this)
    }
}
