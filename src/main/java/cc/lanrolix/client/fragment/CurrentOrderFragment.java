/*
 * Shows the order list for list state 1 and lets the user recall an order from its action button.
 * A tap recalls at once when the saved no-reminder preference is set. Otherwise it first opens a
 * confirmation dialog whose checkbox sets that preference for later taps. Each recall builds a
 * RecallTask for the order id and runs it through RxJava, reporting only failures.
 */
package cc.lanrolix.client.fragment;

import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Toast;

import cc.lanrolix.client.R;
import cc.lanrolix.client.data.source.UserOrder;
import cc.lanrolix.client.presenter.RecallTask;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

public class CurrentOrderFragment extends OrderListFragment {

    public static CurrentOrderFragment newInstance() {
        Bundle args = new Bundle();
        // Read back in OrderListFragment.onActivityCreated to build the OrderPresenter; the
        // history list passes 2 instead.
        args.putInt("extra_list_state", 1);
        CurrentOrderFragment fragment = new CurrentOrderFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // Runs before super.onViewCreated, which detaches the header from this view tree; after
        // that point, views inside the header can no longer be found through view.
        view.findViewById(android.R.id.text1).setVisibility(View.GONE);
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    protected void onClickOrder(UserOrder order) {
        // Both dialog buttons write this preference, so once the box is ticked and either button
        // is pressed, later taps skip the dialog.
        if (mPrefs.isRecallNoReminder()) {
            recall(order);
        } else {
            showRecallDialog(order);
        }
    }

    protected void recall(UserOrder order) {
        // Runs on the single shared scheduler, one task at a time, with callbacks on the main
        // thread. A failure shows a toast; apart from passing the Disposable to add(), the other
        // events are ignored.
        Observable.create(new RecallTask(mApi, String.valueOf(order.getOrderId())))
                .subscribeOn(Schedulers.single())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new io.reactivex.Observer<Object>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        add(d);
                    }

                    @Override
                    public void onNext(Object o) {}

                    @Override
                    public void onError(Throwable e) {
                        Toast.makeText(getContext(), R.string.orders_recall_fail_message, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onComplete() {}
                });
    }

    protected void showRecallDialog(UserOrder order) {
        View view = getLayoutInflater().inflate(R.layout.dialog_checkbox, null);
        CheckBox checkBox = view.findViewById(android.R.id.checkbox);
        new AlertDialog.Builder(getContext()).setView(view)
                .setMessage(R.string.orders_recall_confirm_message)
                .setPositiveButton(R.string.ok, (dialog, which) -> {
                    // Both buttons save the checkbox, so cancelling with it ticked still turns the
                    // dialog off; closing the dialog any other way saves nothing.
                    mPrefs.setRecallNoReminder(checkBox.isChecked());
                    recall(order);
                })
                .setNegativeButton(R.string.cancel, (dialog, which) -> {
                    mPrefs.setRecallNoReminder(checkBox.isChecked());
                })
                .show();
    }
}
