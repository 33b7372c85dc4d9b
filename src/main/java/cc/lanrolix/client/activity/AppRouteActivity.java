/*
 * Shows a list of apps (name, icon, package) with a switch on each row, plus a master switch that
 * selects or clears them all, and keeps the chosen package names in the presenter's proxyPkgs set.
 * A tap on a row edits proxyPkgs and notProxyPkgs directly in the view holder, then reports up
 * through the adapter to the activity. The activity records each change in changedApps, updates
 * the count in the title and keeps the master switch in step. The suppressCheck flag is shared by
 * these paths so that a master switch flip made in code skips the bulk action. Changes go to
 * presenter.commitChanges() when the user leaves by the toolbar arrow or the back key.
 */
package cc.lanrolix.client.activity;

import android.content.Context;
import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.appcompat.widget.SwitchCompat;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ProgressBar;

import cc.lanrolix.client.App;
import cc.lanrolix.client.R;
import cc.lanrolix.client.holder.SharedHolder;
import cc.lanrolix.client.presenter.AppRoutePresenter;
import cc.lanrolix.client.toolbar.ToolbarStyle;
import cc.lanrolix.client.utils.Analytics;
import cc.lanrolix.client.utils.LoadingUtils;
import cc.lanrolix.client.utils.ToastUtils;
import cc.lanrolix.client.widget.ListItemDecoration;

import java.util.HashSet;
import java.util.Iterator;

public class AppRouteActivity extends BaseActivity2 implements AppRoutePresenter.PresenterListener {

    SwitchCompat totalSwitch;
    AppRouteAdapter adapter;
    AppRoutePresenter presenter;
    AppCompatTextView titleView;
    private ProgressBar progressBar;

    /**
     * Despite its name, true means the next change of totalSwitch runs the bulk select or clear.
     * Code that flips the switch itself sets it to false first, and the listener always puts it
     * back to true whenever it fires.
     */
    boolean suppressCheck = true;

    /**
     * Read in onDestroy to decide whether to log the master switch's final state; only bulk
     * toggles set it.
     */
    boolean lastState;
    int toggleCount = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The toolbar arrow goes through onBackClick, so it commits pending changes just as the
        // back key does.
        initToolbar(ToolbarStyle.RETURN_TITLE, getString(R.string.apps_title), view -> onBackClick(view));
        setContentView(R.layout.activity_app_route);

        // The activity is the presenter's listener, so loading results come back through
        // showLoading, hideLoading, showError and showContent.
        presenter = new AppRoutePresenter(App.instance, this);
        progressBar = LoadingUtils.createProgressBar(this);

        titleView = findViewById(android.R.id.title);
        titleView.setOnClickListener(view -> onTitleClick(view));
        // The count starts at 0, and every later update uses the size of presenter.getProxyPkgs().
        titleView.setText(String.format(getString(R.string.apps_open), 0));
        RecyclerView recyclerView = findViewById(R.id.recycler_view);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        ListItemDecoration decoration = new ListItemDecoration(this);
        decoration.insetEnabled = true;
        decoration.setInset(getResources().getDimensionPixelOffset(R.dimen.margin_page_18dp),
                getResources().getDimensionPixelOffset(R.dimen.margin_page_18dp));
        recyclerView.addItemDecoration(decoration);
        recyclerView.setHasFixedSize(true);

        totalSwitch = findViewById(R.id.switch_total);
        // The adapter and the view holders read and edit the same presenter sets, so there is one
        // selection state for the activity and all rows.
        adapter = new AppRouteAdapter(this, presenter);
        recyclerView.setAdapter(adapter);

        totalSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public final void onCheckedChanged(CompoundButton button, boolean checked) {

                // This part runs only for a flip the user made. Checking calls
                // presenter.syncProxyPkgs(), and unchecking empties proxyPkgs.
                if (suppressCheck) {
                    if (checked) {
                        presenter.syncProxyPkgs();
                    } else {
                        if (presenter.proxyPkgs != null) {
                            presenter.proxyPkgs.clear();
                        }
                        if (presenter.appInfos != null) {
                            for (AppRoutePresenter.AppInfo info : presenter.appInfos) {
                                // Unchecking the master switch moves every listed package into
                                // notProxyPkgs.
                                presenter.notProxyPkgs.add(info.getPkgName());
                            }
                        }
                    }
                    // Every row is rebound so that each row switch reads the new proxyPkgs
                    // contents.
                    adapter.notifyDataSetChanged();
                    // Example: the first bulk toggle sees toggleCount 0 and sets lastState true,
                    // the second sees 1 and sets it false. onDestroy therefore logs only after an
                    // odd number of bulk toggles.
                    lastState = toggleCount % 2 == 0;
                    toggleCount++;
                }

                // This reset happens after every change, whichever branch ran, so the next user
                // flip runs the bulk action again.
                suppressCheck = true;

                titleView.setText(String.format(getResources().getString(R.string.apps_open),
                        presenter.getProxyPkgs().size()));

            }
        });

        adapter.itemListener = new AppRouteAdapter.ItemStateListener() {
            @Override
            public final void onItemStateChanged(boolean state, String pkgName) {

                // changedApps is created on the first row change and gets one AppInfo, holding the
                // package and its new state, for each toggle.
                if (presenter.changedApps == null) {
                    presenter.changedApps = new HashSet<>();
                }
                AppRoutePresenter.AppInfo info = new AppRoutePresenter.AppInfo();
                info.setPkgName(pkgName);
                info.setState(state);
                presenter.changedApps.add(info);
                titleView.setText(String.format(getResources().getString(R.string.apps_open),
                        presenter.getProxyPkgs().size()));

                // Keeps the master switch in step and clears suppressCheck before flipping it, so
                // that flip runs no bulk action. Example: switching off one row while the master
                // is on unchecks the master; its listener skips clearing proxyPkgs and resets
                // suppressCheck to true.
                if (state) {
                    if (presenter.isAllSelected()) {
                        suppressCheck = false;
                        totalSwitch.setChecked(true);
                    } else {
                        // The switch is not flipped here, so suppressCheck stays true for the next
                        // user flip.
                        suppressCheck = true;
                    }
                } else {
                    suppressCheck = false;
                    if (totalSwitch.isChecked()) {
                        totalSwitch.setChecked(false);
                    } else {
                        // The master was already off, so there is no flip and the flag goes back
                        // to true.
                        suppressCheck = true;
                    }
                }
            }
        };

        // Loading starts last, after the adapter and both listeners are in place.
        presenter.reload();
    }

    private void onBackClick(View view) {
        // Pending changes are committed before the activity closes.
        presenter.commitChanges();
        finish();
    }

    private void onTitleClick(View view) {
        presenter.reload();
    }


    @Override
    public final void showLoading() {
        progressBar.setVisibility(View.VISIBLE);

    }

    @Override
    public final void hideLoading() {
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public final void showError() {
        // After a load error, the toast is shown and the view is still refreshed from whatever the
        // presenter holds.
        ToastUtils.show(this, getString(R.string.text_net_error));
        refreshView();
    }

    @Override
    public final void showContent() {
        refreshView();
    }

    /**
     * Rebinds all rows, sets the master switch to presenter.isAllSelected() without running the
     * bulk action, and updates the count in the title. It does nothing while the adapter is null.
     */
    private void refreshView() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
            // A flip here follows the list, so it runs no bulk action.
            suppressCheck = false;
            totalSwitch.setChecked(presenter.isAllSelected());
            suppressCheck = true;
            titleView.setText(String.format(getResources().getString(R.string.apps_open), presenter.getProxyPkgs().size()));
        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // The back key is consumed here so that changes are committed, the same as with the
        // toolbar arrow; other keys get the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            presenter.commitChanges();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onDestroy() {

        // Reads totalSwitch and lastState before the presenter and views are dropped below.
        if (lastState) {
            Analytics.logEvent(totalSwitch.isChecked() ? "appusing_allon" : "appusing_alloff", "");
        }

        // Tears down the presenter's state: pending disposables, the loaded lists and the shared
        // callback. The reference is then dropped, and each step is guarded against null.
        if (presenter != null) {
            if (presenter.disposables != null) {
                presenter.disposables.dispose();
            }
            if (presenter.appInfos != null) {
                presenter.appInfos.clear();
                presenter.appInfos = null;
            }
            if (presenter.installedApps != null) {
                presenter.installedApps = null;
            }
            if (presenter.listener != null) {
                SharedHolder.callback = null;
            }
            presenter = null;
        }
        if (progressBar != null) {
            progressBar = null;
        }
        super.onDestroy();
    }

    @Override
    protected final String getScreenName() {
        return "AppRouteActivity";
    }


    /**
     * The row count and row data come straight from presenter.getAppInfos(), so
     * notifyDataSetChanged must follow any change to the presenter's lists.
     */
    static final class AppRouteAdapter extends RecyclerView.Adapter {

        private Context context;
        private AppRoutePresenter presenter;
        ItemStateListener itemListener;

        public AppRouteAdapter(Context context, AppRoutePresenter presenter) {
            this.context = context;
            this.presenter = presenter;
        }

        @Override
        public final int getItemCount() {
            // A null list shows as 0 rows.
            return presenter.getAppInfos() == null ? 0 : presenter.getAppInfos().size();
        }

        @Override
        @NonNull
        public final RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new AppInfoViewHolder(LayoutInflater.from(context).inflate(R.layout.item_app_route, parent, false));
        }

        @Override
        public final void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

            AppInfoViewHolder appInfoViewHolder = (AppInfoViewHolder) holder;
            AppRoutePresenter.AppInfo appInfo = presenter.getAppInfos().get(position);

            if (appInfo != null) {

                // The presenter is set once for each holder, and recycled holders keep it.
                if (appInfoViewHolder.presenter == null) {
                    appInfoViewHolder.presenter = presenter;
                }

                appInfoViewHolder.appInfo = appInfo;
                appInfoViewHolder.nameText.setText(appInfo.getAppName());
                AppRoutePresenter holderPresenter = appInfoViewHolder.presenter;
                String pkgName = appInfo.getPkgName();
                // The row is checked only if its package is in proxyPkgs; a null set leaves
                // every row unchecked.
                appInfoViewHolder.checked = holderPresenter.proxyPkgs != null
                        && holderPresenter.proxyPkgs.contains(pkgName);
                // A failure while loading or setting the icon is swallowed, and the row's switch
                // is still bound.
                try {
                    appInfoViewHolder.iconView.setImageDrawable(appInfo.getAppIcon());
                } catch (Exception e) {
                    // ignore
                }
                // Set from checked so that the switch on screen and onClick agree on the row's
                // state.
                appInfoViewHolder.stateSwitch.setChecked(appInfoViewHolder.checked);
            }

            // Replaced on each bind. It forwards row toggles to the adapter's itemListener when
            // one is set; the activity sets it in onCreate.
            appInfoViewHolder.listener = new AppInfoViewHolder.ItemClickListener() {
                @Override
                public final void onItemToggled(boolean selected, String pkgName) {
                    if (itemListener != null) {
                        itemListener.onItemStateChanged(selected, pkgName);
                    }
                }
            };
        }

        public interface ItemStateListener {
            void onItemStateChanged(boolean state, String pkgName);
        }

    }

    /**
     * A click anywhere on the row toggles the package between proxyPkgs and notProxyPkgs, flips
     * checked and reports the new state. checked has to match the switch on screen, which
     * onBindViewHolder ensures.
     */
    static final class AppInfoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        AppCompatTextView nameText;
        SwitchCompat stateSwitch;
        AppCompatImageView iconView;
        Boolean checked = false;
        ItemClickListener listener;

        AppRoutePresenter presenter;
        AppRoutePresenter.AppInfo appInfo;

        AppInfoViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);

            nameText = itemView.findViewById(android.R.id.text1);
            stateSwitch = itemView.findViewById(R.id.switch_state);
            iconView = itemView.findViewById(R.id.iv_icon);
        }

        public interface ItemClickListener {
            void onItemToggled(boolean selected, String pkgName);
        }

        @Override
        public final void onClick(View view) {

            // Example: on a row bound as checked, the package is removed from proxyPkgs and added
            // to notProxyPkgs, the switch is unchecked, and then checked flips to false and false
            // is reported.
            if (checked) {
                String pkgName = appInfo.getPkgName();
                if (presenter.proxyPkgs != null) {
                    // Removes every matching entry, so duplicates of the package in proxyPkgs
                    // are all cleared.
                    Iterator<String> iterator = presenter.proxyPkgs.iterator();
                    while (iterator.hasNext()) {
                        if (TextUtils.equals(pkgName, iterator.next())) {
                            iterator.remove();
                        }
                    }
                    // notProxyPkgs is only updated when proxyPkgs is not null.
                    if (presenter.notProxyPkgs != null) {
                        presenter.notProxyPkgs.add(pkgName);
                    }
                }
                stateSwitch.setChecked(false);
            } else {
                String pkgName = appInfo.getPkgName();
                // Switching on adds the package to proxyPkgs and drops it from notProxyPkgs; each
                // step is skipped if its set is null.
                if (presenter.proxyPkgs != null) {
                    presenter.proxyPkgs.add(pkgName);
                }
                if (presenter.notProxyPkgs != null) {
                    presenter.notProxyPkgs.remove(pkgName);
                }
                stateSwitch.setChecked(true);
            }
            // Flipped after the sets and the switch are updated, so the listener receives the new
            // state.
            checked = !checked;
            if (listener != null) {
                listener.onItemToggled(checked, appInfo.getPkgName());
            }
        }
    }
}
