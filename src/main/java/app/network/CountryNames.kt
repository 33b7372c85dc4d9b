/*
 * Turns a UserSelection into its on-screen name and its flag image URL, choosing each by the
 * selection's kind. The name needs only the selection and the context's strings. The flag URL also
 * depends on whichever env is active when it is called.
 */
package app.network

import android.content.Context

import cc.evrofen.sdk.Sdk
import cc.evrofen.sdk.UserSelection
import cc.lanrolix.client.R

import java.util.Locale

/**
 * What a server selection is called on screen, and where its round flag lies on the active env's
 * resource server.
 */
object CountryNames {

    /**
     * A missing country code gives an empty display name, and so does a virtual device with no
     * device.
     */
    fun getCountryName(selection: UserSelection, context: Context): String = when (selection) {
        is UserSelection.AutoMode -> context.getString(R.string.auto_mode)
        is UserSelection.VirtualDevice -> selection.device?.name ?: ""
        else -> Locale("", selection.countryCode ?: "").displayCountry
    }

    /**
     * Empty when there is no active env or no country code. Auto mode's image name is lower case.
     */
    fun getFlagUrl(selection: UserSelection): String {
        val base = Sdk.instance?.activeEnv?.fetchResourceUrl() ?: return ""
        var code = selection.countryCode ?: return ""
        // For example, an auto selection with code "AB" gives ab.png, while other selections keep
        // the code's case.
        if (selection is UserSelection.AutoMode) code = code.lowercase()
        return "$base/round_flag_code/$code.png"
    }
}
