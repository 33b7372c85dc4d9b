package cc.lanrolix.client.viewModel;

/**
 * When the timer expires, a still-waiting pending refresh fails with code 1101.
 */
public final class EntrustViewModel$3 implements BaseViewModel.TimerCallback {
    final EntrustViewModel model;

    public EntrustViewModel$3(EntrustViewModel model) {
        this.model = model;
    }

    @Override
    public final void onTimeout() {
        // The callback is cleared so it gets only one outcome.
        if (model.pendingCallback != null) {
            model.pendingCallback.onFailure(1101);
            model.pendingCallback = null;
        }
    }
}
