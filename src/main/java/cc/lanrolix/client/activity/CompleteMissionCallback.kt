/*
 * Completion callback: any error first goes to the activity's handleMissionError, then callback
 * gets the same error or null.
 */
package cc.lanrolix.client.activity

import cc.evrofen.sdk.Error
import cc.evrofen.sdk.UserMission

class CompleteMissionCallback(val activity: BaseActivity, val missionType: UserMission.Type, val callback: ((Error?)->Unit)?): (Error?)->Unit {

    override fun invoke(error: Error?) {
        error?.run {
            activity.handleMissionError(missionType, this)
        }
        callback?.invoke(error)
    }

}
