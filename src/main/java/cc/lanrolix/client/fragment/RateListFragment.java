/*
 * Shows two paged order-book lists, buy and sell, each fed by a LiveData PagedList held on the
 * TransactionViewModel that a BoursePresenter exposes. Adapters are made in onCreateView and
 * attached to their RecyclerViews in onViewCreated. onActivityCreated builds a paging config per
 * side, creates each LiveData only once, requests a fresh book and observes it. Each observer
 * hides the content container only when both lists are empty. Row holders register with their
 * adapter while attached to the window, so the adapter can renumber and restripe on-screen rows
 * whenever a new list is committed.
 */
package cc.lanrolix.client.fragment;

import androidx.lifecycle.Observer;
import androidx.paging.PagedList;
import androidx.paging.PagedListAdapter;
import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cc.lanrolix.client.R;
import cc.lanrolix.client.data.MarketOrder;
import cc.lanrolix.client.presenter.BoursePresenter;
import cc.lanrolix.client.utils.ActivityUtils;
import cc.lanrolix.client.viewModel.TransactionViewModel;

import java.math.BigDecimal;
import java.util.LinkedList;
import java.util.List;

public class RateListFragment extends BaseFragment {

    /**
     * Created in onCreateView before the view exists, so both adapters are ready when
     * onViewCreated attaches them and the observers submit lists.
     */
    RateAdapter buyAdapter;
    RateAdapter sellAdapter;
    View header;
    ViewGroup content;
    RecyclerView buyList;
    RecyclerView sellList;

    /**
     * Copied into both RecyclerViews only in onViewCreated and false by default; changing it after
     * the view is built does not reach the lists already created.
     */
    boolean nestedScrollEnabled;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The mode given here fixes the text style and the label string of every row this adapter
        // binds.
        buyAdapter = new RateAdapter(inflater, RateViewHolder.MODE_BUY);
        sellAdapter = new RateAdapter(inflater, RateViewHolder.MODE_SELL);
        return inflater.inflate(R.layout.fragment_rate_list, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        header = view.findViewById(R.id.header);
        // Container that the observers hide when both books are empty and show otherwise.
        content = view.findViewById(android.R.id.content);
        buyList = view.findViewById(R.id.recycler_buy);
        sellList = view.findViewById(R.id.recycler_sell);
        buyList.setAdapter(buyAdapter);
        sellList.setAdapter(sellAdapter);
        buyList.setNestedScrollingEnabled(nestedScrollEnabled);
        sellList.setNestedScrollingEnabled(nestedScrollEnabled);
        // Rows are restyled and relabeled on each list change; with zero durations and no change
        // animations, updates appear at once without cross-fades.
        disableItemAnimations(buyList);
        disableItemAnimations(sellList);
    }

    /**
     * The durations are set on whatever getItemAnimator returns, and the final cast expects a
     * SimpleItemAnimator, so a null or different animator throws here.
     */
    private static void disableItemAnimations(RecyclerView recycler) {
        recycler.getItemAnimator().setAddDuration(0);
        recycler.getItemAnimator().setChangeDuration(0);
        recycler.getItemAnimator().setMoveDuration(0);
        recycler.getItemAnimator().setRemoveDuration(0);
        //noinspection ConstantConditions
        ((SimpleItemAnimator)recycler.getItemAnimator()).setSupportsChangeAnimations(false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Both sides below read the viewModel field of this one presenter, so buyModel and
        // sellModel refer to the same object.
        BoursePresenter bourse = new BoursePresenter(getActivity());

        TransactionViewModel buyModel = bourse.viewModel;
        // Set only on the view model; the paging configs below set their own page size of 20
        // separately.
        buyModel.pageSize = 20;
        PagedList.Config.Builder buyConfigBuilder = new PagedList.Config.Builder();
        buyConfigBuilder.setPageSize(20);
        buyConfigBuilder.setInitialLoadSizeHint(20);
        // Prefetch distance 3: the next page is requested once the list is read within 3 items of
        // its loaded end.
        buyConfigBuilder.setPrefetchDistance(3);
        PagedList.Config buyConfig = buyConfigBuilder.build();
        // The LiveData is created only while null, so a view model that already holds a list keeps
        // it and the config built here goes unused.
        if (buyModel.buyOrders == null) {
            buyModel.buyOrders = buyModel.repository.getBuyOrders(buyConfig);
        }
        // A fresh book is requested on every activity creation, even when the LiveData is reused.
        buyModel.requestBuyOrderBook();
        // Observed with the fragment as lifecycle owner, so updates stop once the fragment is
        // destroyed.
        buyModel.buyOrders.observe(this, new Observer<PagedList<MarketOrder>>() {
            int lastSize = -1;
            @Override
            public void onChanged(@Nullable PagedList<MarketOrder> marketOrders) {
                buyAdapter.submitList(marketOrders);
                int currentSize = (null == marketOrders) ? 0 : marketOrders.size();
                // An empty buy list hides the content only if the sell adapter also has no rows;
                // for example, buy 0 and sell 5 keeps it visible. A null list counts as 0.
                if (0 == currentSize) {
                    if (sellAdapter.getItemCount() <= 0) {
                        content.setVisibility(View.GONE);
                        return;
                    }
                }
                content.setVisibility(View.VISIBLE);
                lastSize = currentSize;
            }
        });

        TransactionViewModel sellModel = bourse.viewModel;
        PagedList.Config.Builder sellConfigBuilder = new PagedList.Config.Builder();
        sellConfigBuilder.setPageSize(20);
        sellConfigBuilder.setInitialLoadSizeHint(20);
        sellConfigBuilder.setPrefetchDistance(3);
        PagedList.Config sellConfig = sellConfigBuilder.build();
        if (sellModel.sellOrders == null) {
            sellModel.sellOrders = sellModel.repository.getSellOrders(sellConfig);
        }
        // Same steps as the buy side, on the sell LiveData and sell adapter.
        sellModel.requestSellOrderBook();
        sellModel.sellOrders.observe(this, new Observer<PagedList<MarketOrder>>() {
            int lastSize = -1;
            @Override
            public void onChanged(@Nullable PagedList<MarketOrder> marketOrders) {
                sellAdapter.submitList(marketOrders);
                int currentSize = (null == marketOrders) ? 0 : marketOrders.size();
                // Mirror of the buy observer: an empty sell list hides the content only if the buy
                // adapter is also empty.
                if (0 == currentSize) {
                    if (buyAdapter.getItemCount() <= 0) {
                        content.setVisibility(View.GONE);
                        return;
                    }
                }
                content.setVisibility(View.VISIBLE);
                lastSize = currentSize;
            }
        });
    }

    /**
     * Reads the first row of the sell adapter's current list. Returns ZERO rather than null when
     * no list has been submitted or it has no rows, so callers can compare without a null check.
     */
    public final BigDecimal getTopSellPrice() {
        PagedList<MarketOrder> sells = sellAdapter.getCurrentList();
        if (null != sells && sells.size() > 0) {
            MarketOrder order = sells.get(0);
            return new BigDecimal(order.getPrice());
        }
        return BigDecimal.ZERO;
    }

    /**
     * Paged adapter for one side of the book. It keeps the holders that are currently attached, so
     * that onCurrentListChanged can rebind the stripe and row number of rows the diff leaves in
     * place.
     */
    final class RateAdapter extends PagedListAdapter<MarketOrder, RateViewHolder> implements RateItemListener {

        private LayoutInflater inflater;
        private int mode; // 1: Buy; 2: Sell.
        /**
         * Filled and emptied by each holder's attach-state listener, so it holds only rows that
         * are on screen.
         */
        private List<RateViewHolder> holders;

        public RateAdapter(@NonNull LayoutInflater inflater, int mode) {
            super(BoursePresenter.DIFF_CALLBACK);
            this.inflater = inflater;
            this.mode = mode;
            holders = new LinkedList<>();
        }

        @Override
        public final void onHolderAttached(RateViewHolder holder) {
            holders.add(holder);
        }

        @Override
        public final void onHolderDetached(RateViewHolder holder) {
            holders.remove(holder);
        }

        /**
         * Walks from the end and rebinds each attached holder to its current adapter position.
         * getAdapterPosition can return NO_POSITION (-1), which bindPosition turns into level 2
         * (since -1 % 2 is -1) and the label "0".
         */
        public final void refreshPositions() {
            for (int n = holders.size() - 1; n >= 0; --n) {
                RateViewHolder holder = holders.get(n);
                holder.bindPosition(holder.getAdapterPosition());
            }
        }

        /**
         * Called by PagedListAdapter after each submitted list is committed, both the first one
         * and any later ones.
         */
        @Override
        public void onCurrentListChanged(@Nullable PagedList<MarketOrder> previous, @Nullable PagedList<MarketOrder> current) {
            // A new page of the book shifts rows that keep their holders.
            refreshPositions();
        }

        @NonNull
        @Override
        public final RateViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Passes this adapter as the listener, so every holder it creates registers here while
            // attached.
            return new RateViewHolder(inflater, parent, this);
        }

        @Override
        public final void onBindViewHolder(@NonNull RateViewHolder holder, int position) {
            MarketOrder order = getItem(position);
            // The mode is set before bindPosition so that the label below uses this adapter's
            // side.
            holder.mode = mode;
            // The text appearance is reapplied on every bind, so both views carry this side's
            // style whatever a reused holder showed before.
            switch (mode) {
                case RateViewHolder.MODE_BUY:
                    holder.nicknameView.setTextAppearance(getContext(),
                            R.style.App_TextAppearance_Bourse_RateItem_Buy);
                    holder.priceView.setTextAppearance(getContext(),
                            R.style.App_TextAppearance_Bourse_RateItem_Buy);
                    break;
                case RateViewHolder.MODE_SELL:
                    holder.nicknameView.setTextAppearance(getContext(),
                            R.style.App_TextAppearance_Bourse_RateItem_Sell);
                    holder.priceView.setTextAppearance(getContext(),
                            R.style.App_TextAppearance_Bourse_RateItem_Sell);
                    break;
            }
            holder.bindPosition(position);
            holder.priceView.setText(ActivityUtils.NUMBER_FORMAT.format(order.getPrice()));
            // The cast to int truncates toward zero, so a remaining amount of 12.9 would show as
            // "12".
            holder.amountView.setText(String.valueOf((int) order.getLeft()));
        }
    }

    /**
     * Lets a holder report its window attach and detach to the adapter that created it.
     */
    interface RateItemListener {

        void onHolderAttached(RateViewHolder holder);

        void onHolderDetached(RateViewHolder holder);
    }

    /**
     * Row view for either side. The level of its background drawable switches between 1 and 2 to
     * alternate row shading.
     */
    final class RateViewHolder extends RecyclerView.ViewHolder {

        TextView nicknameView;
        TextView priceView;
        TextView amountView;

        /**
         * Shared by the adapter and the holder to pick styles and label strings; any other mode
         * value leaves the label unset.
         */
        static final int MODE_BUY = 1;
        static final int MODE_SELL = 2;

        int mode; // 1: Buy; 2: Sell.

        public RateViewHolder(LayoutInflater inflater, ViewGroup parent, RateItemListener listener) {
            super(inflater.inflate(R.layout.item_rate_list, parent, false));
            nicknameView = itemView.findViewById(R.id.tv_nickname);
            priceView = itemView.findViewById(R.id.tv_price);
            amountView = itemView.findViewById(R.id.tv_amount);
            // Registration follows window attachment rather than binding, so refreshPositions
            // renumbers only the rows that are on screen.
            itemView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public final void onViewAttachedToWindow(View v) {
                    listener.onHolderAttached(RateViewHolder.this);
                }

                @Override
                public final void onViewDetachedFromWindow(View v) {
                    listener.onHolderDetached(RateViewHolder.this);
                }
            });
        }

        /**
         * Even positions use level 1 and odd positions level 2. Row numbers are 1-based, so
         * position 0 shows "1" and position 3 shows "4". When the background already has the
         * target level, only the label is set.
         */
        final void bindPosition(int position) {
            int level = (0 == position % 2) ? 0x01 : 0x02;
            if (level != itemView.getBackground().getLevel()) {
                itemView.getBackground().setLevel(level);
            }
            switch (mode) {
                case MODE_BUY:
                    nicknameView.setText(getString(R.string.bourse_rate_item_buy, (position + 1) + ""));
                    break;
                case MODE_SELL:
                    nicknameView.setText(getString(R.string.bourse_rate_item_sell, (position + 1) + ""));
                    break;
            }
        }
    }
}
