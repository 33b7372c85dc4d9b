/*
 * Handles a tap on a mission row by dispatching on the mission type, either starting the mission
 * in the hosting MissionActivity or opening an invitation dialog or screen. The row's context must
 * be that MissionActivity, because it is cast without a check. A null type throws.
 */
package app.change;

import android.content.Intent;
import android.view.View;

import cc.evrofen.sdk.UserMission;
import cc.lanrolix.client.activity.InvitationActivity;
import cc.lanrolix.client.activity.MissionActivity;
import cc.lanrolix.client.view.dialog.CustomDialogFactory;

import kotlin.jvm.internal.Intrinsics;

public final class MissionClickListener implements View.OnClickListener {
    public final MissionActivity.MissionViewHolder viewHolder;
    public final MissionActivity.MissionItem item;

    public MissionClickListener(MissionActivity.MissionViewHolder missionViewHolder, MissionActivity.MissionItem missionItem) {
        this.viewHolder = missionViewHolder;
        this.item = missionItem;
    }

    @Override
    public final void onClick(View view) {
        // The cast throws ClassCastException if the item view's context is not the MissionActivity
        // itself.
        MissionActivity activity = (MissionActivity) this.viewHolder.itemView.getContext();
        UserMission.Type type = this.item.getType();
        if (type == null) {
            Intrinsics.checkNotNullParameter(null, "type");
            throw null;
        }
        // BeInvited opens the invitation dialog, and Invite opens InvitationActivity with
        // autoShare set to true. Both return without starting a mission.
        if (type != UserMission.Type.Feedback) {
            if (type == UserMission.Type.BeInvited) {
                // The entered code goes to InviteCodeCallback, which is bound to the same
                // activity; this listener does not read it.
                CustomDialogFactory.INSTANCE.showInvitationDialog(activity, false,
                        new MissionActivity.InviteCodeCallback(activity));
                return;
            }
            if (type == UserMission.Type.Invite) {
                Intent intent = new Intent(activity, InvitationActivity.class);
                intent.putExtra("autoShare", true);
                activity.startActivity(intent);
                return;
            }
            // Signin starts directly. Any other type is ignored.
            if (type != UserMission.Type.Signin) {
                return;
            }
        } else if (activity.isMissionBlocked()) {
            return;
        }
        activity.startMission(type);
    }
}
