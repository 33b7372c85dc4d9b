/*
 * Shows a short toast built from a custom layout and dims the InvitationActivity found through the
 * app while the toast's view is attached to a window. The attach listener turns that activity's
 * shadow layout on, and the detach listener turns it back off. The two companion fields hold the
 * new toast and view only during a call, because show() clears both before it returns.
 */
package app.ui.toast

import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import android.widget.Toast

import androidx.core.content.res.ResourcesCompat

import cc.lanrolix.client.R
import cc.lanrolix.client.activity.BaseActivity
import cc.lanrolix.client.activity.InvitationActivity

class ToastHelper {

   companion object {

       @JvmField
       var currentToast: Toast? = null
       @JvmField
       var toastView: View? = null

       @JvmStatic
       fun show(activity: BaseActivity, text: CharSequence?) {
           // A new view and toast are built on every call, so earlier toasts are neither reused
           // nor cancelled here.
           toastView = LayoutInflater.from(activity).inflate(R.layout.layout_toast, null)
           currentToast = Toast(activity)
           currentToast?.view = toastView
           currentToast?.setGravity(Gravity.CENTER_VERTICAL, 0, 0) //垂直居中
           val toastTextView = toastView?.findViewById<View>(R.id.toast_message) as TextView
           toastTextView.text = text
           currentToast?.duration = Toast.LENGTH_SHORT //设置时长
           currentToast?.show()

           // as? gives null when no activity is found under that name or it has another type, and
           // both listener callbacks then do nothing.
           val invitationActivity = activity.getApp().findActivity("InvitationActivity") as? InvitationActivity
           toastView?.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
               // While the toast is on screen the activity gets alpha 0.7, the translucent
               // top-shadow color, and a visible shadow.
               override fun onViewAttachedToWindow(v: View) {
                   invitationActivity?.setShadowLayout(
                       0.7f,
                       ResourcesCompat.getColor(
                           invitationActivity.resources,
                           R.color.color_bg_transparent_black_top_shadow,
                           invitationActivity.theme
                       ), View.VISIBLE
                   )
               }

               // Detaching restores full alpha and the plain black color, and hides the shadow.
               override fun onViewDetachedFromWindow(v: View) {
                   invitationActivity?.setShadowLayout(
                       1.0f,
                       ResourcesCompat.getColor(
                           invitationActivity.resources,
                           R.color.color_bg_black,
                           invitationActivity.theme
                       ), View.GONE
                   )
               }
           })

           currentToast = null
           toastView = null
       }
   }
}
