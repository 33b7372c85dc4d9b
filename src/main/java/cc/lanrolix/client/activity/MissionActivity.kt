/*
 * Shows a fixed list of four mission rows along with the user's balances, and claims a mission
 * when its row is tapped. MissionAdapter reads each row's mission and reward from user on every
 * bind, so mission events redraw the whole list with notifyDataSetChanged. onResume subscribes
 * monitors for asset, mission and confirm events, and onPause releases them, so these
 * subscriptions exist only while the screen is in the foreground. Claims go through
 * completeMissionWithProgress, which shows the loading view during the claim and sends errors to
 * handleMissionError.
 */
package cc.lanrolix.client.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import app.util.SizeFormatter
import cc.evrofen.sdk.Error
import cc.evrofen.sdk.Event
import cc.evrofen.sdk.Operation
import cc.evrofen.sdk.UserCondition
import cc.evrofen.sdk.UserConfirm
import cc.evrofen.sdk.UserMission
import cc.lanrolix.client.R

class MissionActivity: BaseActivity() {
    /**
     * alwaysEnabled marks rows whose item view stays clickable whatever the mission state; for
     * those rows only the button shows whether the mission is still open.
     */
    class MissionItem(val type: UserMission.Type, val iconRes: Int, val titleRes: Int, val alwaysEnabled: Boolean)

    private val missions = listOf(
    MissionItem(UserMission.Type.Invite, R.drawable.ic_mission_invite, R.string.invite_friends, true),
    MissionItem(UserMission.Type.BeInvited, R.drawable.ic_mission_be_invited, R.string.no_invitation, false),
    MissionItem(UserMission.Type.Signin, R.drawable.ic_mission_sign_in, R.string.sign_in, false),
    MissionItem(UserMission.Type.Feedback, R.drawable.ic_mission_feedback, R.string.feedback, true)
    )

    private val adapter = MissionAdapter()

    inner class MissionViewHolder(view: View): RecyclerView.ViewHolder(view)

    inner class MissionAdapter: RecyclerView.Adapter<MissionViewHolder>() {
        override fun getItemCount(): Int = missions.size
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MissionViewHolder {
            val view = layoutInflater.inflate(R.layout.item_mission_list, parent, false)
            return MissionViewHolder(view)
        }
        override fun onBindViewHolder(holder: MissionViewHolder, position: Int) {
            val missionItem = missions[position]
            // This is null when the user has no mission of this type, and the row then shows no
            // reward.
            val mission = user.getMission(missionItem.type)
            // first reward whose conditions the user currently meets
            val reward= mission?.rewards?.filter { t ->
                t.conditions?.all { condition ->
                    when (condition.type) {
                        // Only VipLevel conditions can pass, and any other condition type returns
                        // false, so a reward carrying one never matches; a reward with null
                        // conditions always matches.
                        UserCondition.Type.VipLevel -> {
                            val vipLevel = user.getVipLevel(user.sdk.engineHandle, user.handle)
                            val d = condition.d as UserCondition.VipLevel
                            // When min == max the user needs that exact level, and min < max is an
                            // inclusive range, so min 2, max 4 accepts 2, 3 and 4; min > max is
                            // read as open-ended, so min 3, max 1 accepts any level of 3 or above.
                            when {
                                d.min == d.max -> vipLevel == d.min
                                d.min < d.max -> vipLevel in d.min..d.max
                                else -> vipLevel >= d.min
                            }
                        }

                        else -> false
                    }
                } ?: true
            }?.firstOrNull()?.reward
            val rewardDsp = reward?.let { reward -> this@MissionActivity.formatReward(reward) }


            // A null mission gives a null state, so a row without a mission is disabled unless it
            // is always enabled.
            val enabled = missionItem.alwaysEnabled || mission?.state == UserMission.State.NotComplete
            holder.itemView.isEnabled = enabled
            holder.itemView.setOnClickListener(app.change.MissionClickListener(holder, missionItem))

            holder.itemView.findViewById<ImageView>(android.R.id.icon).setImageResource(missionItem.iconRes)
            holder.itemView.findViewById<TextView>(android.R.id.text1).text = getString(missionItem.titleRes)
            val btnView = holder.itemView.findViewById<Button>(android.R.id.button1)
            // For example, a value of 50 shows "+50"; with no matching reward the button and
            // subtitle are both blanked, because recycled holders keep their old text.
            btnView.text = if (rewardDsp != null) "+" + rewardDsp.value else ""
            // Daily missions wrap the unit in the every_day_use string, and other repeat policies
            // show the bare unit.
            holder.itemView.findViewById<TextView>(android.R.id.text2).text = if (rewardDsp != null) if (mission?.repeatPolicy == UserMission.RepeatPolicy.Daily) getString(R.string.every_day_use, rewardDsp.unit) else rewardDsp.unit else ""
            // For always-enabled rows the button no longer follows the row's state and is disabled
            // on its own once the mission is not NotComplete; for other rows the button mirrors
            // the row.
            if (missionItem.alwaysEnabled) {
                btnView.isDuplicateParentStateEnabled = false
                btnView.isEnabled = (mission?.state == UserMission.State.NotComplete)
            } else {
                btnView.isDuplicateParentStateEnabled = true
            }
        }
    }

    private inner class MissionClickListener(private val holder: MissionViewHolder, private val missionItem: MissionItem): View.OnClickListener {
        override fun onClick(v: View) {
            completeMissionWithProgress(missionItem.type)
        }
    }

    fun completeMissionWithProgress(type: UserMission.Type) {
        val mission = user.getMission(type)
        // There are three outcomes: a missing mission and an already Complete mission both become
        // a MissionLimited error, and any other state starts the claim.
        val error = if (mission == null) {
            Error(Error.SvrError.MissionLimited, "Mission Not Exist")
        } else if (mission.state != UserMission.State.Complete) {
            showLoading()
            // The loading view stays up until completeMission calls back, and the early return
            // skips the error path below.
            completeMission(type) {
                this@MissionActivity.hideLoading()
            }
            return
        } else {
            Error(Error.SvrError.MissionLimited, "Mission Already Completed")
        }
        this@MissionActivity.handleMissionError(type, error)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_mission)
        createLoadingView()

        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        toolbar.setNavigationOnClickListener { finish() }
        toolbar.inflateMenu(R.menu.toolbar_faq)
        toolbar.setOnMenuItemClickListener { item ->
            when (item.itemId) {
                R.id.faq -> {
                    startActivity(Intent(this, FaqActivity::class.java))
                    return@setOnMenuItemClickListener true
                }
            }
            return@setOnMenuItemClickListener false
        }

        findViewById<TextView>(R.id.tv_sfox).setOnClickListener { }
        findViewById<TextView>(R.id.tv_nu).setOnClickListener { }
        findViewById<RecyclerView>(R.id.recycler_view).adapter = adapter
    }

    private fun updateAssetViews() {
        val userAsset = user.asset
        // A missing asset is shown as zero balances instead of leaving the old text.
        findViewById<TextView>(R.id.tv_sfox).text = getString(R.string.sfox1, (userAsset?.availableSfox ?: 0L).toString())
        findViewById<TextView>(R.id.tv_nu).text = getString(R.string.flux_count, SizeFormatter.formatSize(userAsset?.availableNu ?: 0L))
        findViewById<TextView>(R.id.tv_elite).text = getString(R.string.elite_count, SizeFormatter.formatSize(userAsset?.availableNu ?: 0L))
    }

    override fun onResume() {
        super.onResume()
        // Asset texts refresh on each UserArgsUpdated event, and once right away so the screen is
        // current before any event arrives.
        createMonitor { _ ->
            updateAssetViews()
        }.subscribe(Event.Type.UserArgsUpdated)

        updateAssetViews()

        // An update for any of the listed mission types redraws every row, and updates for other
        // types are ignored.
        createMonitor {event ->
            val missionType = (event.d as Event.UserMissionUpdated).missionType
            val missionItem = missions.find { (it.type == missionType) } ?: return@createMonitor
            adapter.notifyDataSetChanged()
        }.subscribe(Event.Type.UserMissionUpdated)

        // This rebinds on every resume, so the rows reflect mission changes made while the screen
        // was paused and no monitor was subscribed.
        adapter.notifyDataSetChanged()
        createMonitor { event ->
            checkConfirms(arrayOf(UserConfirm.Type.RewardMission))
        }.subscribe(Event.Type.UserConfirmCreated)
    }

    override fun onPause() {
        // Monitors are created again in each onResume, so releasing them here keeps one set per
        // resume.
        releaseMonitors()
        super.onPause()
    }

    override fun getTag(): String = "MissionActivity"

    /**
     * The Feedback row sends no mail when the user has no Feedback mission. A completed one still
     * sends it (the row is always enabled); its claim then ends in handleMissionError's
     * MissionLimited dialog.
     */
    fun isMissionBlocked() = user.getMission(UserMission.Type.Feedback) == null

    /**
     * Feedback is claimed when the mail app returns (BaseActivity.onActivityResult, 1001); the
     * other missions are claimed at once.
     */
    fun startMission(type: UserMission.Type) {
        if (type == UserMission.Type.Feedback) sendFeedbackEmail() else completeMissionWithProgress(type)
    }

    class InviteCodeCallback(private val activity: MissionActivity) : (String?) -> Unit {
        override fun invoke(code: String?) {
            if (code != null) {
                val user = activity.user
                // A returned 0 counts as no operation: takeIf turns it into a null operation for
                // runOperation, and failures go to InviteeErrorCallback.
                activity.runOperation(user.commitInvitationCode(user.sdk.engineHandle, user.handle, code).takeIf { s -> s != 0L }?.let { Operation(user.sdk.engineHandle, it, true) }, InviteeErrorCallback(activity))
            }
        }
    }

    /**
     * A null error counts as success and is ignored.
     */
    class InviteeErrorCallback(private val activity: MissionActivity) : (Error?) -> Unit {
        override fun invoke(error: Error?) {
            if (error != null) {
                activity.showError(error)
            }
        }
    }
}
