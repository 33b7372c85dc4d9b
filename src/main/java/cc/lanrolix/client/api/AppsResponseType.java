package cc.lanrolix.client.api;

import cc.lanrolix.client.model.BaseResponse;
import cc.lanrolix.client.presenter.AppRoutePresenter;

import com.google.gson.reflect.TypeToken;

import java.util.List;

/** The per-app routing list's answer: each app with its state (true: through the VPN). */
public class AppsResponseType extends TypeToken<BaseResponse<List<AppRoutePresenter.AppInfo>>> {
}
