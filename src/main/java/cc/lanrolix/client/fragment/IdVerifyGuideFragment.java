/*
 * Shows two buttons that hand the chosen way, 0 for the mailed code or 1 for Google Authenticator,
 * to the host activity, which shows the matching verify page; the close button finishes.
 */
package cc.lanrolix.client.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cc.lanrolix.client.R;

/**
 * Before the payment password is changed the user proves who he is: by a code mailed to the bound
 * e-mail (0) or by Google Authenticator (1).
 */
public class IdVerifyGuideFragment extends BaseFragment {

    public interface IdVerifyCallback {
        /**
         * type is 0 for the e-mail code and 1 for Google Authenticator; no other value is sent
         * from here.
         */
        void showVerifyFragment(int type);
    }

    /**
     * Set on attach and cleared on detach; the buttons call it unchecked, which holds while the
     * view lives, since the view is destroyed before detach.
     */
    private IdVerifyCallback callback;

    public static IdVerifyGuideFragment newInstance() {
        return new IdVerifyGuideFragment();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Attaching fails unless the host activity implements IdVerifyCallback.
        if (context instanceof IdVerifyCallback) {
            callback = (IdVerifyCallback) context;
        } else {
            throw new RuntimeException("Must implement IdVerifyCallback");
        }
    }

    @Override
    public void onDetach() {
        callback = null;
        super.onDetach();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_id_verify_guide, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.btn_close).setOnClickListener(v -> finish());
        view.findViewById(R.id.btn_verify_email).setOnClickListener(v -> callback.showVerifyFragment(0));
        view.findViewById(R.id.btn_verify_google).setOnClickListener(v -> callback.showVerifyFragment(1));
    }
}
