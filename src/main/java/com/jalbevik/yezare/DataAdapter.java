package com.jalbevik.yezare;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;

/**
 * Shows one market-data row per map. The keys read are "product_region", "date", "market",
 * "retail", "wholesale" and "grade"; a key that is absent reads as null.
 */
public class DataAdapter extends RecyclerView.Adapter<DataAdapter.ViewHolder>{

    private List<HashMap<String, String>> mData;
    private LayoutInflater mInflater;

    // data is passed into the constructor
    DataAdapter(Context context, List<HashMap<String, String>> data) {
        this.mInflater = LayoutInflater.from(context);
        // The caller's list is kept by reference, so changes to it show up on the next bind.
        this.mData = data;
    }

    // inflates the row layout from xml when needed
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.market_data_row, parent, false);
        return new ViewHolder(view);
    }

    // binds the data to the textview in each cell
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.mCropRegion.setText(mData.get(position).get("product_region"));
        holder.mDate.setText(mData.get(position).get("date"));
        holder.mMarket.setText(mData.get(position).get("market"));
        // A missing retail value collapses both the value and its label to zero height; the label
        // text is only set when a value exists. A present value lifts the collapse that a reused
        // row may carry.
        if (mData.get(position).get("retail")==null) {
            holder.mRetail.setHeight(0);
            holder.mRetailLabel.setHeight(0);
        }
        else {
            holder.mRetail.setMaxHeight(Integer.MAX_VALUE);
            holder.mRetailLabel.setMaxHeight(Integer.MAX_VALUE);
            holder.mRetailLabel.setText("Retail :");
            holder.mRetail.setText(mData.get(position).get("retail"));
        }
        // Without a wholesale value the grade line is collapsed as well, even when a grade is
        // present.
        if (mData.get(position).get("wholesale")==null) {
            holder.mWholesale.setHeight(0);
            holder.mWholesaleLabel.setHeight(0);
            holder.mGrade.setHeight(0);
        }
        else {
            holder.mWholesale.setMaxHeight(Integer.MAX_VALUE);
            holder.mWholesaleLabel.setMaxHeight(Integer.MAX_VALUE);
            holder.mGrade.setMaxHeight(Integer.MAX_VALUE);
            holder.mWholesaleLabel.setText("Wholesale :");
            holder.mWholesale.setText(mData.get(position).get("wholesale"));
        }
        if (mData.get(position).get("grade")==null) {
            holder.mGrade.setHeight(0);
        }
        holder.mGrade.setText(mData.get(position).get("grade"));
    }

    // total number of rows
    @Override
    public int getItemCount() {
        return mData.size();
    }

    // stores and recycles views as they are scrolled off screen
    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView mCropRegion;
        TextView mMarket;
        TextView mDate;
        TextView mRetail;
        TextView mWholesale;
        TextView mGrade;
        TextView mRetailLabel;
        TextView mWholesaleLabel;

        ViewHolder(View itemView) {
            super(itemView);
            mCropRegion = itemView.findViewById(R.id.product_region);
            mMarket = itemView.findViewById(R.id.market);
            mDate = itemView.findViewById(R.id.date);
            mRetail = itemView.findViewById(R.id.retail);
            mWholesale = itemView.findViewById(R.id.wholesale);
            mGrade = itemView.findViewById(R.id.grade);
            mRetailLabel = itemView.findViewById(R.id.retail_label);
            mWholesaleLabel = itemView.findViewById(R.id.wholesale_label);
        }
    }

    // convenience method for getting data at click position
    HashMap<String, String> getItem(int id) {
        // The argument is a list position, not a server id; an out-of-range position throws
        // IndexOutOfBoundsException.
        return mData.get(id);
    }
}
