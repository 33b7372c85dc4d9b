/*
 * Shows the order list for list state 2, where tapping an order's action button asks for
 * confirmation and then deletes the order through a DeleteTask. Its rows reuse the base order
 * layout but relabel three texts. They also show the dealt money in the field the base holder
 * fills with the remaining amount. The empty view gets its own text and a different drawable level
 * from the base list.
 */
package cc.lanrolix.client.fragment;

import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import cc.lanrolix.client.R;
import cc.lanrolix.client.data.source.UserOrder;
import cc.lanrolix.client.presenter.DeleteTask;
import cc.lanrolix.client.utils.ActivityUtils;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

public class HistoryOrderFragment extends OrderListFragment {

    public static HistoryOrderFragment newInstance() {
        Bundle args = new Bundle();
        // Consumed by the base class's onActivityCreated as the list state for OrderPresenter.
        args.putInt("extra_list_state", 2);
        HistoryOrderFragment fragment = new HistoryOrderFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        TextView emptyView = view.findViewById(android.R.id.empty);
        // Index 1 of getCompoundDrawables is the top drawable. This runs after super, so the empty
        // view is already wired, and the level lets a level-aware drawable pick another picture.
        emptyView.getCompoundDrawables()[1].setLevel(1);
        emptyView.setText(R.string.orders_empty_label2);
    }

    @Override
    protected void onClickOrder(UserOrder order) {
        // The base implementation is empty, so the delete dialog is the only visible effect.
        super.onClickOrder(order);
        showDeleteDialog(order);
    }

    private void delete(UserOrder order) {
        // Uses the same single shared scheduler as refresh and recall, so these tasks never
        // overlap. A failure shows a toast; apart from add(d), the other events are ignored.
        Observable.create(new DeleteTask(mApi, String.valueOf(order.getOrderId())))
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
                        Toast.makeText(getContext(), R.string.orders_delete_fail_message, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onComplete() {}
                });
    }

    protected void showDeleteDialog(UserOrder order) {
        // The negative button has no listener and only closes the dialog; delete runs only after
        // OK.
        new AlertDialog.Builder(getContext())
                .setMessage(R.string.orders_delete_confirm_message)
                .setPositiveButton(R.string.ok, (dialog, which) -> {
                    delete(order);
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    @Override
    protected OrderViewHolder createHolder(ViewGroup parent) {
        return new HistoryOrderViewHolder(getLayoutInflater(), parent);
    }

    /**
     * The constructor relabels the fixed captions once per holder; bind reuses the base binding
     * and changes only one field.
     */
    public final class HistoryOrderViewHolder extends OrderViewHolder {

        public HistoryOrderViewHolder(@NonNull LayoutInflater inflater, ViewGroup parent) {
            super(inflater, parent);
            ((TextView) itemView.findViewById(android.R.id.text1)).setText(R.string.orders_item_executed_amo);
            ((TextView) itemView.findViewById(android.R.id.text2)).setText(R.string.orders_item_executed_val);
            ((TextView) itemView.findViewById(R.id.btn_action)).setText(R.string.orders_item_delete);
        }

        @Override
        public final void bind(UserOrder order) {
            super.bind(order);
            // Overwrites the remaining count that super.bind wrote into leftText with the dealt
            // money as a currency amount; for example, getDealMoney() 12.5 goes through
            // decimalFormat into the sfox_unit string.
            leftText.setText(getString(R.string.sfox_unit, ActivityUtils.decimalFormat.format(order.getDealMoney())));
        }
    }
}
