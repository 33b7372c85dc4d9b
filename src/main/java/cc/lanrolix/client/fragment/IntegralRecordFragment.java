/*
 * Builds the request body from ApiClient.user() off the main thread and posts it to the
 * getIntegral endpoint. It fills the single text view with the six figures through the
 * record_integral format, or with the error message on failure. The subscription is held through
 * add.
 */
package cc.lanrolix.client.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cc.lanrolix.client.R;
import cc.lanrolix.client.api.ApiClient;
import cc.lanrolix.client.model.BaseResponse;
import cc.lanrolix.client.model.Integral;

import com.google.gson.reflect.TypeToken;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * The user's points record from the server: SFOX and NU earned, still running, and current.
 */
public class IntegralRecordFragment extends BaseFragment {

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_record, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        TextView record = view.findViewById(R.id.tv_record);
        // fromCallable defers building the body to subscription time, so ApiClient.user() runs on
        // the io scheduler with the post, and anything it throws reaches the error handler.
        add(Single.fromCallable(() -> new ApiClient.ParamsBody(ApiClient.user().toString()))
                .flatMap(user -> ApiClient.post("climb/v2/user/getIntegral", new TypeToken<BaseResponse<Integral>>() {}, user))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> record.setText(getString(R.string.record_integral,
                        response.data.getsFox(), response.data.getNU(),
                        response.data.getsFoxRunning(), response.data.getNURunning(),
                        response.data.getCurrentSFox(), response.data.getCurrentNu())),
                        error -> record.setText(errorMessage(error))));
    }
}
