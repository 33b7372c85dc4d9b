package cc.lanrolix.client.viewModel;

/**
 * When the timer expires, a still-waiting finished refresh fails with code 1101.
 */
public final class EntrustViewModel$4 implements BaseViewModel.TimerCallback {
    final EntrustViewModel model;

    public EntrustViewModel$4(EntrustViewModel model) {
        this.model = model;
    }

    @Override
    public final void onTimeout() {
        // The callback is cleared so it gets only one outcome.
        if (model.finishedCallback != null) {
            model.finishedCallback.onFailure(1101);
            model.finishedCallback = null;
        }
    }
}
