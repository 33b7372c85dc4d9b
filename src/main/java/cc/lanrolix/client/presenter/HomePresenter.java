/*
 * Each call builds its parameters from ApiClient.user() inside Single.fromCallable, so building
 * them happens at subscription and any failure reaches the subscriber as an error. It then posts
 * them to one endpoint. Notices are also saved to NoticeRepository before the list is emitted.
 */
package cc.lanrolix.client.presenter;

import cc.lanrolix.client.api.ApiClient;
import cc.lanrolix.client.data.source.NoticeRepository;
import cc.lanrolix.client.data.source.SystemNotice;
import cc.lanrolix.client.model.BaseResponse;
import cc.lanrolix.client.model.Integral;
import cc.lanrolix.client.model.InvitationResponse;

import com.google.gson.reflect.TypeToken;

import io.reactivex.Observable;
import io.reactivex.Single;

import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

/**
 * The old home screen's REST calls: the system notices (stored for the screen), an invitation
 * code, and the points a user receives.
 */
public class HomePresenter {

    /** Fetches the notices and stores them; gives the list. */
    public Observable<List<SystemNotice>> loadNotices() {
        // Converted to an Observable at the end, so the stream emits one list and completes.
        return Single.fromCallable(() -> ApiClient.user().toString())
                .flatMap(params -> ApiClient.post("climb/v2/notice/getNotices",
                        new TypeToken<BaseResponse<SystemNotice[]>>() {}, new ApiClient.ParamsBody(params)))
                .map(response -> {
                    // Saving happens inside map on the thread that delivers the response, before
                    // subscribers see the list. Arrays.asList gives a fixed-size list backed by
                    // the response array.
                    NoticeRepository.get().insertNotices(response.data);
                    return Arrays.asList(response.data);
                })
                .toObservable();
    }

    public Observable<BaseResponse<InvitationResponse>> submitInvitationCode(String address, String invitationCode) {
        // JSONObject.put returns the same object, so the chain adds both fields to the user
        // parameters before they are serialized.
        return Single.fromCallable(() -> ApiClient.user().put("address", address).put("invitationCode", invitationCode).toString())
                .flatMap(params -> ApiClient.post("climb/v2/user/submitInvitation",
                        new TypeToken<BaseResponse<InvitationResponse>>() {}, new ApiClient.ParamsBody(params)))
                .toObservable();
    }

    public Single<Integral> receiveIntegral(String address, String installId, String cids, JSONObject signatureParams) {
        // signatureParams is nested as a JSON object under signature, not flattened into a string.
        return Single.fromCallable(() -> ApiClient.user().put("address", address).put("installId", installId)
                        .put("cids", cids).put("signature", signatureParams).toString())
                .flatMap(params -> ApiClient.post("climb/v2/user/receiveIntegral",
                        new TypeToken<Integral>() {}, new ApiClient.ParamsBody(params)));
    }
}
