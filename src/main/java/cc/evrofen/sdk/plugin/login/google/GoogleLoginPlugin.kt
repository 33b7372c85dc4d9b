/*
 * Connects Google Sign-In to the SDK's external-user login by registering a "google" user with a
 * login callback and a release callback. The login callback first signs out any cached Google
 * account, then registers a pending activity result and launches the sign-in intent. The result
 * comes back through handleLoginResult, which reports either a success (prefixed id, ID token and
 * profile fields) or a typed error. pendingLoginCtx is set on launch and cleared on handling, so
 * each launch is handled at most once. requestCode holds the single outstanding result
 * registration.
 */
package cc.evrofen.sdk.plugin.login.google

import android.content.Context
import android.content.Intent
import app.network.Named
import app.login.google.ClearLoginListener
import app.login.google.LoginResetListener
import app.login.google.UserReleaseListener
import cc.evrofen.sdk.Error
import cc.evrofen.sdk.ExternalLoginCtx
import cc.evrofen.sdk.ExternalUser
import cc.evrofen.sdk.Sdk
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.auth.api.signin.GoogleSignInStatusCodes
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.common.api.CommonStatusCodes
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task

class GoogleLoginPlugin(val context: Context, @JvmField val sdk: Sdk, @JvmField val debug: Boolean, val serverClientId: String) : Named {
	@JvmField var externalUser: ExternalUser?
	// Sign-in is only offered when the Play Store or Chrome is installed
	val hasPlayStore = sdk.isPackageInstalled("com.android.vending") || sdk.isPackageInstalled("com.android.chrome")
	/**
	 * Built on first access, after init has run, and stored in client as well; it requests an ID
	 * token for serverClientId along with the email and profile scopes.
	 */
	val lazyClient: GoogleSignInClient by lazy {
		if (client == null) {
			val options = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
				.requestIdToken(serverClientId)
				.requestEmail()
				.requestProfile()
				.build()
			client = GoogleSignIn.getClient(context, options)
		}
		client!!
	}
	var requestCode: Int? = null
	var client: GoogleSignInClient? = null
	@JvmField var logoutTask: Task<Void>? = null
	var pendingLoginCtx: ExternalLoginCtx? = null

	init {
		// The login callback: without Play Store or Chrome it reports NotSupport and never touches
		// the sign-in client.
		externalUser = sdk.createExternalUser("google", { ctx ->
			if (!hasPlayStore) {
				externalUser?.reportLoginError(Error(Error.ExternalUserLoginError.NotSupport, null))
				return@createExternalUser
			}
			// A cached account is signed out before a new sign-in, unless a sign-out task already
			// exists, in which case that task is reused.
			if (logoutTask == null && GoogleSignIn.getLastSignedInAccount(context) != null) {
				logoutTask = lazyClient.signOut()
				logoutTask!!.addOnCompleteListener(ClearLoginListener(this))
			}
			// Launching waits for the sign-out to complete; a Task that is already complete still
			// calls a newly added listener.
			if (logoutTask != null) {
				logoutTask!!.addOnCompleteListener {
					// Drops an earlier registration so that only one request code per plugin stays
					// registered in pendingResults.
					requestCode?.let { code -> sdk.pendingResults.remove(code) }
					requestCode = sdk.registerPendingResult(ctx.activity) { _, intent ->
						requestCode = null
						handleLoginResult(intent)
					}
					ctx.activity.startActivityForResult(lazyClient.signInIntent, requestCode!!)
					// Set after launching; handleLoginResult ignores results while this is null.
					pendingLoginCtx = ctx
				}
			} else {
				requestCode?.let { code -> sdk.pendingResults.remove(code) }
				requestCode = sdk.registerPendingResult(ctx.activity) { _, intent ->
					requestCode = null
					handleLoginResult(intent)
				}
				ctx.activity.startActivityForResult(lazyClient.signInIntent, requestCode!!)
				pendingLoginCtx = ctx
			}
		}, {
			// The release callback reuses an existing sign-out task with UserReleaseListener, or
			// starts a new one and attaches LoginResetListener.
			val listener: OnCompleteListener<Void>
			val task: Task<Void>
			if (logoutTask != null) {
				task = logoutTask!!
				listener = UserReleaseListener(this)
			} else {
				logoutTask = lazyClient.signOut()
				task = logoutTask!!
				listener = LoginResetListener(this)
			}
			task.addOnCompleteListener(listener)
		})
	}

	fun handleLoginResult(intent: Intent?) {
		// Clearing before parsing means a second delivery of the same result is ignored.
		if (pendingLoginCtx == null) return
		pendingLoginCtx = null
		try {
			// getResult throws ApiException when sign-in failed; a null account, id or token each
			// reports its own External error.
			val result = GoogleSignIn.getSignedInAccountFromIntent(intent)
				.getResult(ApiException::class.java) ?: run {
				externalUser?.reportLoginError(Error(Error.ExternalUserLoginError.External, "NoAccount"))
				return
			}
			val id = result.id ?: run {
				externalUser?.reportLoginError(Error(Error.ExternalUserLoginError.External, "NoId"))
				return
			}
			val idToken = result.idToken ?: run {
				externalUser?.reportLoginError(Error(Error.ExternalUserLoginError.External, "NoIdToken"))
				return
			}
			// Only non-null fields are added, e.g. an account with just an email gives {"mail":
			// email}.
			val bindMap = mutableMapOf<String, String>().also { map ->
				result.email?.let {
					map["mail"] = it
				}
				result.familyName?.let {
					map["family-name"] = it
				}
				result.givenName?.let {
					map["given-name"] = it
				}
				result.photoUrl?.let {
					map["photo-url"] = it.toString()
				}
			}
			// The account id is prefixed, e.g. "123" becomes "g_123".
			externalUser?.reportLoginSuccess("g_$id", idToken, bindMap)
		} catch (e: ApiException) {
			// Formatted as a map string such as "{code=<status>, message=<text>}".
			val message = mapOf("code" to "${e.statusCode}", "message" to e.message.toString()).toString()
			// Both cancellation codes map to Canceled; every other status code maps to External.
			when (e.statusCode) {
				CommonStatusCodes.CANCELED,
				GoogleSignInStatusCodes.SIGN_IN_CANCELLED -> Error(Error.ExternalUserLoginError.Canceled, message)
				else -> Error(Error.ExternalUserLoginError.External, message)
			}.let { externalUser?.reportLoginError(it) }
		}
	}

	override fun getName() = "GoogleLogin"
}
