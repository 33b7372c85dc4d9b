/*
 * Adds to BaseFragment a ViewStateHandler built on first use and two thin pass-throughs: Rx
 * subscriptions go to the base's add, and dialogs go to the host BaseActivity's queue.
 */
package cc.lanrolix.client.fragment;

import android.app.Dialog;

import cc.lanrolix.client.activity.BaseActivity;
import cc.lanrolix.client.view.ViewStateHandler;

import io.reactivex.disposables.Disposable;

/**
 * Base of the old connect panel: a state layout (loading or loaded) over its content, Rx
 * subscriptions held until it is destroyed, and dialogs queued through its host's dialog queue.
 */
public class BaseFragment2 extends BaseFragment {
    private ViewStateHandler stateLayout;

    protected ViewStateHandler getStateLayout() {
        // The handler is built on first use, so requireContext only runs once the fragment is
        // attached; later calls reuse the same handler.
        if (stateLayout == null) stateLayout = new ViewStateHandler(requireContext());
        return stateLayout;
    }

    protected final void addDisposable(Disposable disposable) {
        add(disposable);
    }

    /**
     * Throws ClassCastException if the host activity is not a BaseActivity.
     */
    protected final void enqueue(Dialog dialog) {
        ((BaseActivity) requireActivity()).enqueue(dialog);
    }
}
