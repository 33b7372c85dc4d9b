package cc.lanrolix.client.viewModel;

import cc.lanrolix.client.presenter.contract.ActionContract;

/**
 * The result goes to the BooleanCallback given here. Failure and completion go to the model's
 * listener, which is read at call time, so a listener set later still receives them.
 */
public final class HomeViewModel$1 implements ActionContract.Callback {
    final HomeViewModel model;
    final HomeViewModel.BooleanCallback callback;

    public HomeViewModel$1(HomeViewModel viewModel, HomeViewModel.BooleanCallback booleanCallback) {
        this.model = viewModel;
        this.callback = booleanCallback;
    }

    @Override
    public final void onResult(boolean z) {
        if (this.callback != null) {
            this.callback.onResult(z);
        }
    }

    @Override
    public final void onFailed(String str) {
        if (this.model.listener != null) {
            this.model.listener.onFailed(str);
        }
    }

    @Override
    public final void onCompleted() {
        if (this.model.listener != null) {
            this.model.listener.onCompleted();
        }
    }
}
