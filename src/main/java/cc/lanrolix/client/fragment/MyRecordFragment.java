/*
 * Inflates the shared record layout and fills nothing in it, so tv_record keeps whatever the
 * layout gives it.
 */
package cc.lanrolix.client.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cc.lanrolix.client.R;

/**
 * The single page of RecordActivity's position 2 ("My Record"). Nothing in the tree says what it
 * lists, and nothing opens that position, so it shows an empty record.
 */
public class MyRecordFragment extends BaseFragment {

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // The same layout as the points and invitation records, without their server request.
        return inflater.inflate(R.layout.fragment_record, container, false);
    }
}
