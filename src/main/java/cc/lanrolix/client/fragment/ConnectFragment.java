/*
 * Runs the home connect screen: it inflates the layout inside a FrameLayout handed to the state
 * layout, routes clicks, and acts as the ConnectView that a ConnectPresenter drives with
 * connection states, country changes, loading switches and dialogs. Observers on the mission DAO
 * control the first-connection guide, the congratulations banner and the light dot, and the guide
 * view's tag carries the remaining count that onConnected uses to claim the first-connection
 * reward. The rating flow stamps the comment view's tag with a time, launches an activity with
 * request code 2 or 3, and onActivityResult grants the comment reward only if more than five
 * seconds passed. The presenter lives from onCreate to onDestroy, while listeners and delayed
 * tasks tied to the view are released in onDestroyView.
 */
package cc.lanrolix.client.fragment;

import android.animation.StateListAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentActivity;
import androidx.appcompat.widget.AppCompatImageView;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cc.lanrolix.client.App;
import cc.lanrolix.client.R;
import cc.lanrolix.client.activity.AccountActivity;
import cc.lanrolix.client.activity.AddServerActivity;
import cc.lanrolix.client.activity.HomeActivity;
import cc.lanrolix.client.activity.MissionActivity;
import cc.lanrolix.client.activity.QuestionnaireActivity;
import cc.lanrolix.client.app.AppExit;
import cc.lanrolix.client.data.AppPreferences;
import cc.lanrolix.client.data.source.MissionEntity;
import cc.lanrolix.client.data.source.local.AppDataBase;
import cc.lanrolix.client.data.source.local.MissionDao;
import cc.lanrolix.client.model.CountryInfo;
import cc.lanrolix.client.network.NetworkMonitor;
import cc.lanrolix.client.presenter.ConnectPresenterImpl;
import cc.lanrolix.client.presenter.LogoutPresenter;
import cc.lanrolix.client.presenter.RewardPresenter;
import cc.lanrolix.client.presenter.contract.connect.ConnectPresenter;
import cc.lanrolix.client.presenter.contract.connect.ConnectView;
import cc.lanrolix.client.utils.ActivityUtils;
import cc.lanrolix.client.utils.Analytics;
import cc.lanrolix.client.utils.ImageLoader;
import cc.lanrolix.client.utils.IntentFactory;
import cc.lanrolix.client.utils.ToastUtils;
import cc.lanrolix.client.view.RippleView;
import cc.lanrolix.client.view.SwitchStateView;
import cc.lanrolix.client.view.dialog.CustomDialogFactory;

import com.github.ss.ServiceContext;
import com.github.ss.TrafficWatcher;

import io.reactivex.Single;
import io.reactivex.SingleObserver;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Implements RateListener so onRateResult and onRateCancelled receive the outcome of the rate
 * dialog opened from the comment button.
 */
public class ConnectFragment extends BaseFragment2 implements View.OnClickListener,
        RateDialogFragment.RateListener, ConnectView {
    public static final String TAG = "ConnectFragment";
    private HomeActivity homeActivity;
    private ConnectPresenter presenter;
    /**
     * Same object as homeActivity, seen as ConnectHost; it is cleared in onDetach.
     */
    private ConnectHost homeCallback;
    /**
     * Last name reported by onCountryChanged, passed to AddServerActivity as the current
     * selection.
     */
    private String countryName;
    /**
     * Created in onCreate; every pending post on it (the questionnaire, the reward dialog's
     * auto-dismiss) is dropped in onDestroyView.
     */
    Handler handler;

    private SwitchStateView connectStateView;
    private AppCompatImageView countryIcon;
    private TextView countryText;
    ImageView commentView;
    private TextView stateTipsView;
    private RippleView rippleView;
    private View guideView;
    private View lightView;
    private View tipView;

    /**
     * Becomes true on the first tap of the connect button and stays true; until then
     * onConnectFailed shows no toast, so failures of attempts the user did not start stay silent.
     */
    private boolean userInitiated = false;
    /**
     * True from a user-triggered presenter.connect() until onConnecting or onWaiting clears it;
     * onConnected and onDisconnected pass it, or a visible ripple, as the second flag of
     * setConnectState.
     */
    private boolean connectRequested;
    private View congratulationsView;
    TextView subtitleView;
    /**
     * onDestroyView detaches this watcher's listener from whatever TextView it holds and drops
     * that view.
     */
    private TrafficWatcher trafficWatcher = new TrafficWatcher();

    /**
     * Contract the host activity must fulfil: onAttach casts the context to it, so attaching to
     * another activity fails with ClassCastException.
     */
    public interface ConnectHost {
        void requestAccount();

        /**
         * onClick hands in onTrafficChecked here; the host answers through
         * TrafficListener.currentNu.
         */
        void setTrafficListener(TrafficListener l);
    }

    /**
     * Seeds an empty arguments bundle so showRewardTip can write into getArguments() without a
     * null check; Android needs this public no-argument constructor to re-create the fragment.
     */
    public ConnectFragment() {
        setArguments(new Bundle());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        handler = new Handler();
        // Built here rather than with the view, so the presenter survives view re-creation and is
        // torn down only in onDestroy.
        presenter = new ConnectPresenterImpl();
        presenter.setView(this);
        presenter.start();
        Analytics.logEvent("left_connect", "");
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context != null) {
            homeActivity = (HomeActivity) context;
            homeCallback = (ConnectHost) context;
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated content is wrapped in a new FrameLayout that becomes the state layout's
        // container, letting onShowLoading and onShowContent swap views over it; the loaded view
        // is shown first.
        View contentView = inflater.inflate(R.layout.fragment_connect_old, container, false);
        FrameLayout root = new FrameLayout(getActivity());
        root.addView(contentView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        this.getStateLayout().setContainerView(root);
        this.getStateLayout().showLoadedView();
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        view.<ConstraintLayout>findViewById(R.id.upgrade).setOnClickListener(this);
        rippleView = view.findViewById(R.id.view_ripple);
        countryIcon = view.findViewById(R.id.iv_country);

        connectStateView = view.findViewById(R.id.connect_state_view);
        connectStateView.setOnClickListener(this);

        countryText = view.findViewById(R.id.tv_country);
        commentView = view.findViewById(R.id.iv_comment);
        LinearLayout selectCountry = view.findViewById(R.id.ll_select_country);
        selectCountry.setOnClickListener(this);

        commentView.setOnClickListener(this);

        stateTipsView = view.findViewById(R.id.tv_state_tips);
        congratulationsView = view.findViewById(R.id.cl_congratulations);
        guideView = view.findViewById(R.id.tv_guide_connect);
        subtitleView = view.findViewById(android.R.id.text2);
        // Re-parses the subtitle's layout text as HTML so its markup renders; showRewardTip later
        // replaces it with the reward message.
        subtitleView.setText(Html.fromHtml(subtitleView.getText().toString()));
        lightView = view.findViewById(R.id.v_light);

        // Paired with unregister in onDestroyView; both calls must receive this same
        // networkListener instance.
        NetworkMonitor.getInstance().register(networkListener);
        // Same call resetEmptyCountry makes when the network returns, issued once per new view
        // before the country list is loaded.
        presenter.updateCountry(null);
        presenter.loadCountry();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Observers are tied to the fragment's lifecycle rather than the view's; each emission of
        // the firstconn mission reruns showRewardTip, and each change to the mission list
        // recomputes the light dot.
        MissionDao dao = AppDataBase.getInstance().missionDao();
        dao.obsByType("firstconn").observe(ConnectFragment.this, entity -> showRewardTip(dao, entity));
        dao.obsAll().observe(ConnectFragment.this, this::updateLightVisibility);
    }

    /**
     * Chooses between hiding everything, the connect guide, or the one-time congratulations
     * banner. Example: a null mission or left of 0 hides both; left 3 with the congratulations
     * already recorded stores 3 in the guide's tag and fades the guide in if it is not visible and
     * the banner is GONE; left 3 on first sight loads the registered mission off the main thread
     * and shows the banner with its reward.
     */
    private void showRewardTip(MissionDao dao, MissionEntity entity) {
        Bundle bundle = getArguments();
        bundle.getBoolean("extra:show_connect");
        // The show_connect flag in the arguments is set on every emission, including those that
        // return early.
        bundle.putBoolean("extra:show_connect", true);

        if (entity == null) {
            hideGuideTip();
            hideCongratulations();
            return;
        }

        if (entity.getLeft() <= 0) {
            hideGuideTip();
            hideCongratulations();
            return;
        }
        boolean congratulationsShowed = AppPreferences.getInstance().getRewardCongratulationsShowed();
        // Stored before branching, so onConnected reads the count from the latest non-empty
        // emission.
        guideView.setTag(entity.getLeft());
        if (congratulationsShowed) {
            if (guideView.getVisibility() != View.VISIBLE) {
                if (congratulationsView.getVisibility() == View.GONE) {
                    guideView.setVisibility(View.VISIBLE);
                    guideView.startAnimation(AnimationUtils.loadAnimation(getContext(), android.R.anim.fade_in));
                }
            }
        } else {
            // The DAO lookup runs on the IO scheduler and the result is handled on the main
            // thread; a null from getByType never reaches onSuccess, since RxJava 2 turns a null
            // success value into an error for onError.
            Single.create((SingleOnSubscribe<MissionEntity>) emitter -> emitter.onSuccess(dao.getByType("registered")))
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe(new SingleObserver<MissionEntity>() {
                        @Override
                        public final void onSubscribe(Disposable d) {
                            addDisposable(d);
                        }

                        @Override
                        public final void onSuccess(MissionEntity entity) {
                            subtitleView.setText(Html.fromHtml(getString(R.string.connect_congratulations_content, "" + entity.getRewardNU())));
                            // Recorded before the visibility check, so later emissions take the
                            // guide branch even if the banner is not shown this time.
                            AppPreferences.getInstance().setRewardCongratulationsShowed(true);

                            // Only when neither the banner nor the guide is on screen; an
                            // INVISIBLE banner, as onClick leaves it, also blocks this.
                            if (congratulationsView.getVisibility() == View.GONE && guideView.getVisibility() != View.VISIBLE) {
                                // A timer left in the tag from an earlier showing is stopped
                                // before a new one replaces it.
                                if (congratulationsView.getTag() instanceof Disposable) {
                                    ((Disposable) congratulationsView.getTag()).dispose();
                                }
                                Disposable disposable = null;
                                // StateListAnimator exists from API 21, so below that no timer
                                // runs and the tag becomes null; otherwise refreshStateAnimator
                                // restarts the banner's animator every 5 seconds on the main
                                // thread.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                    disposable = io.reactivex.Observable.interval(5, TimeUnit.SECONDS, io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                                            .subscribe(tick -> refreshStateAnimator(tick));
                                    addDisposable(disposable);
                                }

                                // The tag holds the timer so hideCongratulations and the next
                                // showing can dispose it.
                                congratulationsView.setTag(disposable);
                                congratulationsView.setVisibility(View.VISIBLE);
                                congratulationsView.startAnimation(AnimationUtils.loadAnimation(getContext(), android.R.anim.fade_in));
                            }
                        }

                        @Override
                        public final void onError(Throwable e) {
                        }
                    });
        }
    }

    /**
     * Sums left over missions whose canLight is true. Example: lefts 2 (can light) and 5 (cannot)
     * give 2, so the dot shows; only non-lighting missions or all zeros give 0 and hide it; a null
     * or empty list hides it at once.
     */
    private void updateLightVisibility(List<MissionEntity> entities) {
        if (entities == null || entities.isEmpty()) {
            lightView.setVisibility(View.GONE);
            return;
        }

        int left = 0;
        for (MissionEntity entity : entities) {
            if (entity.canLight()) {
                left += entity.getLeft();
            }
        }

        lightView.setVisibility(left > 0 ? View.VISIBLE : View.GONE);
    }

    /**
     * Has the shape of DialogInterface.OnClickListener and closes the dialog whichever button was
     * pressed.
     */
    private static void dismissDialog(DialogInterface d, int which) {
        d.dismiss();
    }

    /**
     * Kept in a field because each evaluation of a method reference can yield a new object;
     * unregister in onDestroyView needs this exact instance.
     */
    NetworkMonitor.NetworkListener networkListener = this::resetEmptyCountry;

    /**
     * Retries the country only when the network becomes available while the label is empty;
     * countryText is null before the view exists, and a lost network does nothing.
     */
    private void resetEmptyCountry(boolean available) {
        if (available) {
            if (countryText != null) {
                if (TextUtils.isEmpty(countryText.getText().toString())) {
                    presenter.updateCountry(null);
                }
            }
        }
    }

    @Override
    public final void onConnected() {
        // The second flag is true when a ripple was showing, meaning a connect was under way, or
        // the user asked to connect.
        connectStateView.setConnectState(true, rippleView.getVisibility() == View.VISIBLE || connectRequested);
        rippleView.setVisibility(View.GONE);
        stateTipsView.setText(getString(R.string.vpn_on));

        // A positive count in the guide's tag, written by showRewardTip, means the
        // first-connection mission still has rewards left, so it is claimed on this connect.
        if (guideView.getTag() != null && (int) guideView.getTag() > 0) {
            new RewardPresenter();
            RewardPresenter.requestReward("firstconn")
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe(new SingleObserver<RewardPresenter.RewardResult>() {
                        @Override
                        public final void onSubscribe(Disposable d) {
                            addDisposable(d);
                        }

                        @Override
                        public final void onSuccess(RewardPresenter.RewardResult result) {
                            new StringBuilder("complete: first_conn").append(result);

                            // The MB entry is always listed and the other unit only when positive.
                            // Example: mb 100 and sfox 0 give one entry, "100 " plus the MB unit
                            // string; sfox 5 adds a second entry, and the entries are joined with
                            // the divider string.
                            List<String> tips = new ArrayList<>();
                            tips.add(result.mb + " " + getString(R.string.reward_mb_unit));
                            if (result.sfox > 0) {
                                tips.add(result.sfox + " " + getString(R.string.reward_sfox_unit));
                            }
                            String title = getString(R.string.home_connect_reward_title);
                            enqueue(CustomDialogFactory.createInterstitialDialog(homeActivity, R.mipmap.ic_connect_title, title, Html.fromHtml(getString(R.string.home_connect_reward_message, TextUtils.join(getString(R.string.reward_join_divider), tips)))));
                        }

                        @Override
                        public final void onError(Throwable e) {
                        }
                    });
        }
    }

    @Override
    public final void onDisconnected() {
        connectStateView.setConnectState(false, rippleView.getVisibility() == View.VISIBLE || connectRequested);
        rippleView.setVisibility(View.GONE);
        stateTipsView.setText(getString(R.string.vpn_off));
    }

    @Override
    public final void onConnecting() {
        // With the flag cleared, a later onConnected learns that a connect was under way from the
        // ripple shown here.
        connectRequested = false;
        rippleView.setVisibility(View.VISIBLE);
        rippleView.startAnim();
        stateTipsView.setText(getString(R.string.vpn_waiting));
    }

    @Override
    public final void onWaiting() {
        connectRequested = false;
        rippleView.setVisibility(View.VISIBLE);
        rippleView.startAnim();
        stateTipsView.setText(getString(R.string.vpn_waiting));
    }

    @Override
    public final void onConnectFailed(String tips) {
        // Unlike onConnected and onDisconnected, only the ripple's visibility decides the second
        // flag; connectRequested is left unchanged.
        connectStateView.setConnectState(false, rippleView.getVisibility() == View.VISIBLE);
        rippleView.setVisibility(View.GONE);
        stateTipsView.setText(getString(R.string.vpn_off));

        if (userInitiated) ToastUtils.show(App.instance, tips);
    }

    @Override
    public final void onCountryChanged(String country, String url) {
        countryName = country;
        countryText.setText(country);
        ImageLoader.load(App.instance, url, countryIcon);
    }

    @Override
    public final void showToast(String message) {
        ToastUtils.show(App.instance, message);
    }

    @Override
    public final void scheduleQuestionnaire() {
        // The 500 ms delay goes through handler, so onDestroyView cancels the questionnaire if the
        // view is destroyed first.
        handler.postDelayed(this::openQuestionnaire, 500);
    }

    private void openQuestionnaire() {
        QuestionnaireActivity.start(homeActivity, "page_home");
    }

    @Override
    public final void onAreaDisabled() {
        FragmentActivity activity = getActivity();
        new StringBuilder("showAreaDisabled: ").append(activity);
        if (activity == null) return;
        enqueue(CustomDialogFactory.createAreaNoSupportDialog(activity, (dialog, which) -> onAreaDialogDismissed(dialog, which)));
    }

    private void onAreaDialogDismissed(DialogInterface dialog, int which) {
        startSdkInit();
    }

    @Override
    public final void startSdkInit() {
        Activity activity = getActivity();
        if (activity == null) return;
        addDisposable(new LogoutPresenter().logout(activity)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(logout -> {
                            // logged out: start again from the account screen
                            AccountActivity.start(activity, AccountActivity.Mode.New);
                            activity.finish();
                        }, error -> {
                            // logout failed: exit the app
                            ToastUtils.show(activity, getString(R.string.initialization_sdk_error));
                            AppExit.exit();
                            activity.finish();
                            // The process ends once the toast has had its time on screen.
                            new Handler(Looper.getMainLooper()).postDelayed(() -> System.exit(0), 2000);
                        })
        );
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // When disconnected, the connect waits for the host's traffic answer in
            // onTrafficChecked; when connected, presenter.connect() is called at once with no
            // traffic check.
            case R.id.connect_state_view: {
                userInitiated = true;
                hideCongratulations();
                // hideCongratulations leaves the banner GONE; INVISIBLE keeps its space and, since
                // showRewardTip only shows the guide or banner while the banner is GONE, stops
                // both from reappearing.
                congratulationsView.setVisibility(View.INVISIBLE);

                if (!presenter.isConnected()) {
                    homeCallback.setTrafficListener(this::onTrafficChecked);
                } else {
                    connectRequested = true;
                    presenter.connect();
                }
            }
            break;
            case R.id.upgrade: {
                Analytics.logEvent("home_uptoelite", "");
                homeActivity.startActivity(new Intent(homeActivity, MissionActivity.class));
            }
            break;
            case R.id.ll_select_country: {
                // Rapid repeat taps return early, so only one picker opens.
                if (ActivityUtils.isFastClick()) return;
                Analytics.logEvent("add_server", "");
                Intent intent = new Intent(App.instance, AddServerActivity.class);
                intent.putExtra("select_country_name", countryName);
                // Request code 1 falls into the final branch of onActivityResult, which handles
                // every code other than 2 and 3.
                startActivityForResult(intent, 1);
            }
            break;
            case R.id.iv_comment: {
                Analytics.logEvent("home_rateus", "");
                RateDialogFragment.newInstance().show(getChildFragmentManager(), RateDialogFragment.TAG);
            }
            break;
        }
    }

    public interface TrafficListener {
        void currentNu(double nu);
    }

    private void onTrafficChecked(double nu) {
        // Only values below -1 stop the connect. Example: -2 shows the dialog, while -1 or 0
        // connect right away.
        if (nu < -1) {
            CustomDialogFactory.createTrafficEnough(homeActivity,
                    ConnectFragment::onVcoinIgnored,
                    this::onTrafficDialogConfirmed).show();
        } else {
            connectRequested = true;
            presenter.connect();
        }
    }

    private static void onVcoinIgnored(AlertDialog dialog) {
        Analytics.logEvent("Connect_Vcoinignore", "");
    }

    /**
     * Confirm path of the traffic dialog: the host's requestAccount runs before the event is
     * logged.
     */
    private void onTrafficDialogConfirmed(AlertDialog ignored) {
        homeCallback.requestAccount();
        Analytics.logEvent("Connect_Vcoinlearn", "");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        new StringBuilder("onActivityResult: ").append(requestCode).append(", ").append(resultCode).append(", ").append(data);
        if (requestCode == 2) {
            // The tag is the time stamped when the rate dialog closed; a missing stamp or a return
            // within 5000 ms grants nothing. Example: back after 3 s returns here, back after 8 s
            // requests the comment reward. resultCode is not checked on this path.
            if (commentView == null
                    || !(commentView.getTag() instanceof Long)
                    || System.currentTimeMillis() - Long.parseLong(commentView.getTag().toString()) <= 5000) {
                return;
            }

            new RewardPresenter();
            RewardPresenter.requestReward("comment")
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe(new SingleObserver<RewardPresenter.RewardResult>() {
                        @Override
                        public final void onSubscribe(Disposable d) {
                            addDisposable(d);
                        }

                        @Override
                        public final void onSuccess(RewardPresenter.RewardResult result) {
                            new StringBuilder("complete: ").append(result);

                            Analytics.logEvent("home_rateus_getMB", "");
                            // The comment button hides once the reward is granted.
                            commentView.setVisibility(View.GONE);
                            Dialog d = CustomDialogFactory.createRewardDialog(homeActivity, R.mipmap.ic_comment_title, getString(R.string.mission_comment_ok_title), getString(R.string.mission_comment_ok_message, "" + result.mb));
                            // The reward dialog closes itself after the message_long integer
                            // resource, which postDelayed reads as milliseconds.
                            d.setOnShowListener(dialog -> handler.postDelayed(dialog::dismiss, getResources().getInteger(R.integer.message_long)));
                            enqueue(d);
                        }

                        @Override
                        public final void onError(Throwable e) {
                            Toast.makeText(getContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    });
        } else if (requestCode == 3) {
            // Only RESULT_OK from the feedback screen applies the Feedback mission through the
            // host.
            if (resultCode == Activity.RESULT_OK) {
                homeActivity.applyMission(cc.evrofen.sdk.UserMission.Type.Feedback);
            }
        } else {
            // A cancelled or empty result changes nothing; otherwise the country code is set
            // before the country is updated.
            if (data == null) return;
            if (resultCode != Activity.RESULT_OK) return;
            CountryInfo countryInfo = (CountryInfo) data.getSerializableExtra("select_country");
            if (countryInfo != null && presenter != null) {
                presenter.setCountryCode(countryInfo.getCountryCode());
                presenter.updateCountry(countryInfo);
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Syncing at start and at stop brackets the visible period; onStop syncs before calling
        // super.
        ServiceContext.getInstance().stateService.sync();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (AppPreferences.getInstance().getRewardComment()) {
            commentView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onStop() {
        ServiceContext.getInstance().stateService.sync();
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        new StringBuilder("onDestroyView: ").append(hashCode());
        TrafficWatcher watcher = trafficWatcher;
        ServiceContext.getInstance().stateService.callback = null;
        TextView watchedView = watcher.view;
        if (watchedView != null) {
            watchedView.removeTextChangedListener((TextWatcher) watcher.listener);
        }
        watcher.view = null;
        if (tipView != null) {
            tipView = null;
        }
        NetworkMonitor.getInstance().unregister(networkListener);
        handler.removeCallbacksAndMessages(null);
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        new StringBuilder("onDestroy: ").append(hashCode());
        // Nulled after destroy; the country branch of onActivityResult checks presenter before
        // using it.
        if (presenter != null) {
            presenter.destroy();
            presenter = null;
        }
        if (homeActivity != null) homeActivity = null;
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        homeCallback = null;
    }

    @Override
    public final void onRateResult(boolean good) {
        Analytics.logEvent("home_rateus_rate_more", "");
        if (good) {
            Dialog d = createMessageDialog(getString(R.string.mission_comment_good_message));
            d.setCanceledOnTouchOutside(false);
            d.setOnDismissListener(this::onRateDialogDismissed);
            d.show();
        } else {
            Dialog d = createMessageDialog(getString(R.string.mission_comment_bad_message));
            d.setCanceledOnTouchOutside(false);
            d.setOnDismissListener(this::onFeedbackDialogDismissed);
            d.show();
        }
    }

    private void onRateDialogDismissed(DialogInterface dialog) {
        // Dismissal can arrive after the fragment left its activity; both checks return early so
        // getContext and startActivityForResult are not used then.
        if (isDetached()) {
            return;
        }
        if (!isAdded()) {
            return;
        }
        // Stamp read by onActivityResult to require more than five seconds on the rating page.
        commentView.setTag(System.currentTimeMillis());

        // Starts a connect if not connected before leaving for the rating page.
        if (!presenter.isConnected()) {
            presenter.connect();
        }

        Analytics.logEvent("home_rateus_gp", "");
        Context context = getContext();
        Intent intent = IntentFactory.rateIntent(context);
        // The rating page opens only if some activity can handle the intent.
        if (intent.resolveActivity(context.getPackageManager()) != null) {
            startActivityForResult(intent, 2);
        }
    }

    private void onFeedbackDialogDismissed(DialogInterface dialog) {
        if (isDetached()) {
            return;
        }
        if (!isAdded()) {
            return;
        }
        Context context = getContext();
        // Stamped as on the rating path, although the result for code 3 only looks at resultCode.
        commentView.setTag(System.currentTimeMillis());
        Analytics.logEvent("home_rateus_feedback", "");
        startActivityForResult(IntentFactory.feedbackIntent(context), 3);
    }

    private androidx.appcompat.app.AlertDialog createMessageDialog(CharSequence message) {
        // The dialog comes from the host, which must be a HomeActivity; its result is cast to the
        // AppCompat AlertDialog, and any other parent throws IllegalStateException.
        if (getContext() instanceof HomeActivity) {
            return (androidx.appcompat.app.AlertDialog) ((HomeActivity) getContext()).createMessageDialog(message, R.integer.message_long);
        }

        throw new IllegalStateException("Parent is not HomeActivity.");
    }

    @Override
    public final void onRateCancelled() {
        Analytics.logEvent("home_rateus_cancel", "");
    }

    private void hideGuideTip() {
        if (guideView.getVisibility() == View.VISIBLE) {
            guideView.setVisibility(View.GONE);
            guideView.startAnimation(AnimationUtils.loadAnimation(getContext(), android.R.anim.fade_out));
        }
    }

    // Re-assigning the state list animator restarts it.
    private void refreshStateAnimator(Long tick) throws Exception {
        // Null when the banner has no animator, in which case the tick does nothing.
        StateListAnimator stateListAnimator = congratulationsView.getStateListAnimator();
        if (stateListAnimator != null) {
            congratulationsView.setStateListAnimator(null);
            congratulationsView.setStateListAnimator(stateListAnimator);
        }
    }

    /**
     * Fades out and removes the banner if visible, and stops its 5-second timer even when the
     * banner was already hidden, clearing the tag so it is not disposed twice.
     */
    private void hideCongratulations() {
        if (congratulationsView.getVisibility() == View.VISIBLE) {
            congratulationsView.startAnimation(AnimationUtils.loadAnimation(getContext(), android.R.anim.fade_out));
            congratulationsView.setVisibility(View.GONE);
        }

        if (congratulationsView.getTag() instanceof Disposable) {
            ((Disposable) congratulationsView.getTag()).dispose();
            congratulationsView.setTag(null);
        }
    }

    @Override
    public final void onShowContent() {
        getStateLayout().showLoadedView();
    }

    @Override
    public final void onShowLoading() {
        getStateLayout().showLoadingView();
    }
}
