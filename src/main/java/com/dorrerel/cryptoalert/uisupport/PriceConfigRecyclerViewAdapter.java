/*
 * RecyclerView adapter that shows a list of PriceConfigModel rows, each with an enabled checkbox,
 * a symbol and low and high prices. getPriceConfigList hands out the adapter's own list reference,
 * so edits made through it appear on the next bind. Row clicks pass the holder's current model to
 * the listener if one was given.
 */
package com.dorrerel.cryptoalert.uisupport;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.dorrerel.cryptoalert.PriceConfigFragment;
import com.dorrerel.cryptoalert.R;
import com.dorrerel.cryptoalert.model.PriceConfigModel;

import java.util.List;

/**
 * {@link RecyclerView.Adapter} that displays {@link PriceConfigModel} items and makes a call to the
 * specified {@link PriceConfigFragment.OnListFragmentInteractionListener}.
 */
public class PriceConfigRecyclerViewAdapter extends RecyclerView.Adapter<PriceConfigRecyclerViewAdapter.ViewHolder> {

    private List<PriceConfigModel> mValues;

    /**
     * Returns the field itself, not a copy.
     */
    public List<PriceConfigModel> getPriceConfigList() {
        return mValues;
    }

    /**
     * Swaps the list without calling any notify method; the caller must refresh the view.
     */
    public void setPriceConfigList(List<PriceConfigModel> priceConfigList) {
        mValues = priceConfigList;
    }

    private final PriceConfigFragment.OnListFragmentInteractionListener mListener;

    public PriceConfigRecyclerViewAdapter(List<PriceConfigModel> items, PriceConfigFragment.OnListFragmentInteractionListener listener) {
        mValues = items;
        mListener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.fragment_priceconfig, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        // Stored on the holder so the click handler reports the model this row shows at click
        // time, even after recycling.
        holder.mItem = mValues.get(position);
        PriceConfigModel currentPriceConfig = mValues.get(position);

        // The checkbox is only set from the model here; this adapter attaches no listener to it.
        holder.enabled.setChecked(currentPriceConfig.enabled);
        holder.symbol.setText(currentPriceConfig.symbol);
        // Decimal places come from the model, e.g. show_decimal 4 gives "%.4f" and a low_price of
        // 0.12345 shows as 0.1235.
        String _price_format = "%." + currentPriceConfig.show_decimal + "f";
        holder.lowPrice.setText(String.format(_price_format, currentPriceConfig.low_price));
        holder.highPrice.setText(String.format(_price_format, currentPriceConfig.high_price));

        holder.mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != mListener) {
                    // Notify the listener that an item has been selected.
                    mListener.onListFragmentInteraction(holder.mItem);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // Reads the current list on each call, so it reflects setPriceConfigList at once.
        return mValues.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public final View mView;
        public CheckBox enabled;
        public TextView symbol;
        public TextView lowPrice;
        public TextView highPrice;
        public PriceConfigModel mItem;

        /**
         * Looks up each child view once per inflated row.
         */
        public ViewHolder(View view) {
            super(view);
            mView = view;
            enabled = (CheckBox) mView.findViewById(R.id.is_enabled);
            symbol = (TextView) mView.findViewById(R.id.symbol);
            lowPrice = (TextView) mView.findViewById(R.id.low_price);
            highPrice = (TextView) mView.findViewById(R.id.high_price);
        }

        @Override
        public String toString() {
            // Adds nothing to the default description.
            return super.toString();
        }
    }
}
