/*
 * Base for the paged order lists: inflates the list layout and detaches the header view. The
 * header goes to an adapter that shows it as row 0, ahead of the paged UserOrder rows. Once the
 * activity is created, it builds an OrderPresenter for the list state in its arguments,
 * switch-maps the presenter's orders through OrderQueryFunction and submits each resulting
 * PagedList. The filter radio buttons, pull-to-refresh and a tap on the empty view drive the
 * presenter, the latter two through refresh(). Subclasses fill in onClickOrder and may replace
 * createHolder.
 */
package cc.lanrolix.client.fragment;

import androidx.lifecycle.Transformations;
import androidx.paging.PagedList;
import androidx.paging.PagedListAdapter;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.recyclerview.widget.RecyclerView;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import cc.lanrolix.client.R;
import cc.lanrolix.client.data.source.UserOrder;
import cc.lanrolix.client.presenter.ErrnoException;
import cc.lanrolix.client.presenter.OrderPresenter;
import cc.lanrolix.client.presenter.OrderQueryFunction;
import cc.lanrolix.client.presenter.RefreshTask;
import cc.lanrolix.client.utils.ActivityUtils;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;

public abstract class OrderListFragment extends BaseFragment implements
        SwipeRefreshLayout.OnRefreshListener, View.OnClickListener, RadioGroup.OnCheckedChangeListener {
    /**
     * Static and reassigned by every constructor, so all instances share the simple name of the
     * most recently constructed subclass.
     */
    private static String TAG = "OrderListFragment";

    private SwipeRefreshLayout mSwipe;
    private View mEmpty;

    protected OrderPresenter mApi;
    private OrderAdapter mAdapter;

    protected OrderListFragment() {
        TAG = getClass().getSimpleName();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_order_list, container, false);
    }

    private View mHeader;
    private RadioGroup mRGroup;
    private RecyclerView mRecycler;

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mEmpty = view.findViewById(android.R.id.empty);
        mSwipe = view.findViewById(R.id.swipe_refresh);
        mHeader = view.findViewById(R.id.header);
        mRGroup = view.findViewById(R.id.radio_group);
        mRecycler = view.findViewById(R.id.recycler_view);
        // Makes header view does not attach to parent.
        ((ViewGroup) mHeader.getParent()).removeView(mHeader);
        mRGroup.setOnCheckedChangeListener(this);
        mEmpty.setOnClickListener(this);
        mSwipe.setColorSchemeColors(getResources().getColor(R.color.colorPrimary),
                getResources().getColor(R.color.d),
                Color.parseColor("#FF9000"));
        mSwipe.setOnRefreshListener(this);
        mRecycler.setHasFixedSize(true);
        mRecycler.addItemDecoration(new RecyclerView.ItemDecoration() {
            // Read once, when the decoration is created during onViewCreated.
            int margin = getResources().getDimensionPixelOffset(R.dimen.margin_primary);

            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                outRect.bottom = margin;
                // Every row gets a bottom margin, and adapter position 0, the header, also gets a
                // top one, so the list begins with the same gap that separates its rows.
                if (parent.getChildAdapterPosition(view) == 0)
                    outRect.top = margin;
            }
        });
        mAdapter = new OrderAdapter(mHeader);
        mRecycler.setAdapter(mAdapter);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Bundle args = getArguments();
        // The arguments must carry extra_list_state, which newInstance in each subclass sets. mApi
        // stays null until this point, and refresh and the filter calls use it.
        mApi = new OrderPresenter(getParentFragment(), args.getInt("extra_list_state"));
        // switchMap passes each new value of mApi.orders to OrderQueryFunction and follows only
        // the LiveData it returns, dropping the previous source.
        Transformations.switchMap(mApi.orders, new OrderQueryFunction(mApi))
                .observe(this, new androidx.lifecycle.Observer<PagedList<UserOrder>>() {
            @Override
            public void onChanged(@Nullable PagedList<UserOrder> entities) {
                mAdapter.submitList(entities);
                // A null or empty list shows the empty view with a fade-in; the adapter still
                // holds the header row.
                if (entities != null && !entities.isEmpty()) {
                    mEmpty.setVisibility(View.GONE);
                } else {
                    mEmpty.setVisibility(View.VISIBLE);
                    mEmpty.startAnimation(AnimationUtils.loadAnimation(getContext(), android.R.anim.fade_in));
                }
            }
        });

        // Sets filter 0, the value the rb_all button sends, before any radio button is touched.
        mApi.setFilter(0);
    }

    @Override
    public void onRefresh() {
        // onNext values are ignored; both completion and error stop the spinner, and the error
        // toast comes from doOnError inside refresh.
        add(refresh().subscribe(e -> {}, e -> {
            mSwipe.setRefreshing(false);
        }, () -> mSwipe.setRefreshing(false)));
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Maps the radio ids to filters 0, 1 and 2; any other id leaves the filter unchanged.
        switch (checkedId) {
            case R.id.rb_all:
                mApi.setFilter(0);
                break;
            case R.id.rb_buy:
                mApi.setFilter(1);
                break;
            case R.id.rb_sell:
                mApi.setFilter(2);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == android.R.id.empty) {
            mEmpty.setVisibility(View.GONE);
            // On error the empty view comes back so the user can tap again; on success the swipe
            // layout is shown and faded in.
            add(refresh().subscribe(e -> {}, e -> {
                mEmpty.setVisibility(View.VISIBLE);
            }, () -> {
                mSwipe.setVisibility(View.VISIBLE);
                mSwipe.startAnimation(AnimationUtils.loadAnimation(getContext(), android.R.anim.fade_in));
            }));
        }
    }

    // Shifts adapter positions by the header row.
    final class OffsetDataObserver extends RecyclerView.AdapterDataObserver {
        RecyclerView.AdapterDataObserver observer;
        /**
         * Always 1, the number of header rows placed before the paged items.
         */
        int offset;

        public OffsetDataObserver(RecyclerView.AdapterDataObserver observer) {
            this.observer = observer;
            this.offset = 1;
        }

        @Override
        public void onChanged() {
            // A full change carries no positions, so it is forwarded as is.
            observer.onChanged();
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount) {
            // Example: the PagedList reports item 0 changed, and RecyclerView is told about
            // adapter position 1, below the header.
            observer.onItemRangeChanged(positionStart + offset, itemCount);
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount, @Nullable Object payload) {
            observer.onItemRangeChanged(positionStart + offset, itemCount, payload);
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            observer.onItemRangeInserted(positionStart + offset, itemCount);
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            observer.onItemRangeRemoved(positionStart + offset, itemCount);
        }

        @Override
        public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
            observer.onItemRangeMoved(fromPosition + offset, toPosition + offset,
                    itemCount);
        }
    }

    /**
     * The single holder type the adapter uses for both kinds of row; wrapped is null for the
     * header and holds the OrderViewHolder for data rows.
     */
    final class WrapperViewHolder extends RecyclerView.ViewHolder {
        RecyclerView.ViewHolder wrapped;

        public WrapperViewHolder(RecyclerView.ViewHolder wrapped) {
            this(wrapped.itemView);
            this.wrapped = wrapped;
        }

        public WrapperViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Adds one header row on top of a PagedListAdapter: the count, view types and item lookups are
     * shifted by one, and OffsetDataObserver shifts the change notifications.
     */
    final class OrderAdapter extends PagedListAdapter<UserOrder, RecyclerView.ViewHolder> {
        private static final int ITEM_TYPE_HEADER = 1;
        private static final int ITEM_TYPE_DATA = 0;

        private View header;

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            // The cast holds because onCreateViewHolder returns a WrapperViewHolder for both view
            // types.
            WrapperViewHolder maybeHolder = (WrapperViewHolder) holder;
            // For the header row wrapped is null, so nothing is bound.
            if (maybeHolder.wrapped instanceof OrderViewHolder) {
                OrderViewHolder orderHolder = (OrderViewHolder) maybeHolder.wrapped;
                // Adapter position 3 maps to PagedList index 2; getItem returns null for a
                // placeholder that is not loaded yet, and that row is bound as empty.
                UserOrder order = getItem(position - 1);
                if (order == null) {
                    orderHolder.bindEmpty();
                } else {
                    orderHolder.bind(order);
                }
            }
        }

        protected OrderAdapter(View header) {
            super(OrderPresenter.DIFF_CALLBACK);
            this.header = header;
        }

        @Override
        public int getItemCount() {
            // Plus one for the header, so an empty list still has one row.
            return super.getItemCount() + 1;
        }

        @Override
        public void registerAdapterDataObserver(@NonNull RecyclerView.AdapterDataObserver observer) {
            // Every observer, including RecyclerView's, is wrapped, so notifications the
            // PagedListAdapter sends in PagedList positions reach it in adapter positions.
            super.registerAdapterDataObserver(new OffsetDataObserver(observer));
        }

        @Override
        @NonNull
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            switch (viewType) {
                case ITEM_TYPE_HEADER:
                    return new WrapperViewHolder(header);
                case ITEM_TYPE_DATA:
                    return new WrapperViewHolder(createHolder(parent));
                default:
                    return null;
            }
        }

        @Override
        public int getItemViewType(int position) {
            if (position == 0)
                return ITEM_TYPE_HEADER;
            return ITEM_TYPE_DATA;
        }
    }

    /**
     * Hook for subclasses to supply a holder with a different look; the adapter wraps whatever it
     * returns.
     */
    protected OrderViewHolder createHolder(ViewGroup parent) {
        return new OrderViewHolder(getLayoutInflater(), parent);
    }

    /**
     * Inner rather than static, so it can call the fragment's getString and onClickOrder. The
     * field initialisers run after the super constructor, so itemView is already set when they
     * look up their views.
     */
    class OrderViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView sideLabel = itemView.findViewById(android.R.id.icon);
        TextView amountText = itemView.findViewById(R.id.tv_nu);
        TextView priceText = itemView.findViewById(R.id.tv_sfox);
        TextView timeText = itemView.findViewById(R.id.tv_datetime);
        TextView dealStockText = itemView.findViewById(R.id.tv_exe_nu);
        TextView leftText = itemView.findViewById(R.id.tv_unexe_nu);
        TextView avgPriceText = itemView.findViewById(R.id.tv_avg_sfox);
        Button actionButton = itemView.findViewById(R.id.btn_action);

        public OrderViewHolder(@NonNull LayoutInflater inflater, ViewGroup parent) {
            super(inflater.inflate(R.layout.item_order_list, parent, false));
            actionButton.setOnClickListener(this);
        }

        public void bindEmpty() {
            // A null tag makes a tap report a null order to onClickOrder.
            actionButton.setTag(null);
            sideLabel.getBackground().setLevel(2);
            sideLabel.setText(R.string.orders_item_null);
        }

        public void bind(UserOrder order) {
            actionButton.setTag(order);
            final String side = order.getSide();
            // The side maps to 1 for buy, 2 for sell and 0 for anything else, including null.
            int type = 0;
            if ("buy".equals(side))
                type = 1;
            else if ("sell".equals(side))
                type = 2;
            switch (type) {
                case 1:
                    // The background level follows the type: 0 for buy, 1 for sell and 2 for
                    // unknown, the same level bindEmpty uses.
                    sideLabel.getBackground().setLevel(0);
                    sideLabel.setText(R.string.orders_item_buy);
                    break;
                case 2:
                    sideLabel.getBackground().setLevel(1);
                    sideLabel.setText(R.string.orders_item_sell);
                    break;
                default:
                    sideLabel.getBackground().setLevel(2);
                    sideLabel.setText("");
            }
            if ("market".equals(order.getType())) {
                // A market buy shows its total cost; for example, price 2.5 and amount 4 give 10
                // through decimalFormat. A market sell, or a market order of unknown side, shows
                // the amount instead.
                if (type == 1) {
                    amountText.setText(getString(R.string.sfox_unit, ActivityUtils.decimalFormat.format(order.getPrice() * order.getAmount())));
                    priceText.setText(R.string.orders_item_market_buy);
                } else {
                    amountText.setText(getString(R.string.nu_unit, String.valueOf((int)order.getAmount())));
                    priceText.setText(R.string.orders_item_market_sell);
                }
            } else {
                // The (int) cast truncates the amount, so 3.7 shows as 3.
                amountText.setText(getString(R.string.nu_unit, String.valueOf((int)order.getAmount())));
                priceText.setText(getString(R.string.sfox_unit, ActivityUtils.decimalFormat.format(order.getPrice())));
            }
            timeText.setText(DateFormat.format(getString(R.string.orders_item_deal_format), order.getCreateTime()));
            dealStockText.setText(getString(R.string.nu_unit, String.valueOf((int)order.getDealStock())));
            leftText.setText(getString(R.string.nu_unit, String.valueOf((int)order.getLeft())));
            // The average price is dealt money over dealt stock, for example 50 / 20 = 2.5; a
            // stock of zero or less shows a formatted 0 instead of dividing.
            if (order.getDealStock() > 0.0F) {
                avgPriceText.setText(getString(R.string.sfox_unit, ActivityUtils.decimalFormat.format(order.getDealMoney() / order.getDealStock())));
            } else {
                avgPriceText.setText(getString(R.string.sfox_unit, ActivityUtils.decimalFormat.format(0D)));
            }
            // Both branches set the state because holders are recycled and would otherwise keep
            // the previous order's setting.
            if (order.getActionState() == 1) {
                actionButton.setEnabled(false);
            } else {
                actionButton.setEnabled(true);
            }
        }

        @Override
        public void onClick(View v) {
            // The tag is the order set in bind, or null after bindEmpty.
            onClickOrder((UserOrder) v.getTag());
        }
    }

    protected void onClickOrder(UserOrder order) {}

    /**
     * Nothing runs until the result is subscribed, so each subscription starts a new RefreshTask
     * on the single scheduler. Results and errors are then delayed by one second, since delayError
     * is true, before reaching the main thread.
     */
    protected io.reactivex.Observable<Integer> refresh() {
        return Observable.create(new RefreshTask(mApi))
                .delay(1, TimeUnit.SECONDS, true)
                .subscribeOn(Schedulers.single())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnError(e -> {
                    // An ErrnoException shows the refresh failure text followed by its errno in
                    // brackets, so errno 5 adds (5); any other error shows its own message.
                    if (e instanceof ErrnoException) {
                        ErrnoException err = (ErrnoException) e;
                        Toast.makeText(getContext(), getString(R.string.orders_refresh_fail_message) + " (" + err.errno + ")", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(getContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                });
    }
}
