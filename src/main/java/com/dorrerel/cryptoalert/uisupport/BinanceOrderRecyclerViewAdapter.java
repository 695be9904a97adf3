/*
 * RecyclerView adapter that shows a list of OrderModel rows. Each bind fills the row's text views
 * from one model, colors the side label red for SELL and green for BUY, and tints the row
 * background by status. The holder keeps the bound model in its order field. The row's click
 * handler reads that field at click time, so it hands the listener whichever model the recycled
 * row currently shows.
 */
package com.dorrerel.cryptoalert.uisupport;

import android.content.res.Resources;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorrerel.cryptoalert.MyApp;
import com.dorrerel.cryptoalert.OrderFragment;
import com.dorrerel.cryptoalert.R;
import com.dorrerel.cryptoalert.model.OrderModel;

import java.util.List;

/**
 * {@link RecyclerView.Adapter} that displays {@link OrderModel} items and makes a call to the
 * specified {@link OrderFragment.OnListFragmentInteractionListener}.
 */
public class BinanceOrderRecyclerViewAdapter extends RecyclerView.Adapter<BinanceOrderRecyclerViewAdapter.ViewHolder> {

    /**
     * Read directly by onBindViewHolder and getItemCount, so it must not be null.
     */
    private List<OrderModel> orderModels;
    private final OrderFragment.OnListFragmentInteractionListener mListener;

    public BinanceOrderRecyclerViewAdapter(List<OrderModel> items, OrderFragment.OnListFragmentInteractionListener listener) {
        orderModels = items;
        mListener = listener;
    }

    /**
     * Only swaps the reference; no notify method is called, so the caller must trigger one for the
     * list on screen to change.
     */
    public void setOrderModels(List<OrderModel> orderModels) {
        this.orderModels = orderModels;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.fragment_order, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        OrderModel _orderModel = orderModels.get(position);

        holder.order = _orderModel;
        holder.mSymbol.setText(_orderModel.symbol);
        holder.mSideType.setText(_orderModel.side + " " + _orderModel.type);
        // Each model supplies its own price format string, e.g. "%.2f" shows 0.123 as 0.12.
        holder.mPrice.setText(String.format(holder.order.priceFormat, _orderModel.price));
        // The trailing " /" makes the two quantity views read as executed over original, e.g.
        // 0.50000000 / 1.00000000.
        holder.mExecQty.setText(String.format("%.8f /", _orderModel.executedQty));
        holder.mOrigQty.setText(String.format("%.8f", _orderModel.origQty));
        holder.mStatus.setText(_orderModel.status);

        // Side is matched ignoring case; any other value leaves the text color as it was.
        if (holder.order.side.equalsIgnoreCase("SELL")) {
            holder.mSideType.setTextColor(ContextCompat.getColor(MyApp.getContext(), R.color.colorRed));
        } else if (holder.order.side.equalsIgnoreCase("BUY")){
            holder.mSideType.setTextColor(ContextCompat.getColor(MyApp.getContext(), R.color.colorGreen));
        }

        Resources res = MyApp.getContext().getResources();
        // CANCELED and FILLED get their own tint, matched ignoring case; every other status sets
        // white, which also clears a tint left on a recycled row.
        if (_orderModel.status.equalsIgnoreCase("CANCELED")) {
            holder.itemView.setBackgroundColor(res.getColor(R.color.colorGrayWhite));
        } else if (_orderModel.status.equalsIgnoreCase("FILLED")) {
            holder.itemView.setBackgroundColor(res.getColor(R.color.colorGrayGreen));
        } else {
            holder.itemView.setBackgroundColor(res.getColor(R.color.colorWhite));
        }
        // A new click listener is set on every bind; the null check lets the adapter work without
        // a listener.
        holder.mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != mListener) {
                    // Notify the listener that an item has been selected.
                    mListener.onListFragmentInteraction(holder.order);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return orderModels.size();
    }

    /**
     * Looks up the row's child views once per inflated row, so binding needs no lookups.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public final View mView;
        public final TextView mSymbol;
        public final TextView mSideType;
        public final TextView mPrice;
        public final TextView mExecQty;
        public final TextView mOrigQty;
        public final TextView mStatus;
        public OrderModel order;

        public ViewHolder(View view) {
            super(view);
            mView = view;
            mSymbol = (TextView) view.findViewById(R.id.order_symbol);
            mSideType = (TextView) view.findViewById(R.id.order_side_type);
            mPrice = (TextView) view.findViewById(R.id.order_price);
            mExecQty = (TextView) view.findViewById(R.id.order_exec_qty);
            mOrigQty = (TextView) view.findViewById(R.id.order_orig_qty);
            mStatus = (TextView) view.findViewById(R.id.order_status);
        }

        @Override
        public String toString() {
            // Appends the displayed symbol to the default description for debugging.
            return super.toString() + " '" + mSymbol.getText() + "'";
        }
    }
}
