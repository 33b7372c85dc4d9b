/*
 * Exposes the inherited user integral LiveData unchanged through a final override, so subclasses
 * cannot replace it.
 */
package cc.lanrolix.client.viewModel;

import androidx.lifecycle.LiveData;

import cc.lanrolix.client.data.UserInfo;

public class SecurityCenterViewModel extends BaseViewModel {
    @Override
    public final LiveData<UserInfo.IntegralInfo> getUserIntegral() {
        return super.getUserIntegral();
    }

}
