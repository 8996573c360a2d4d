/*
 * Binds a list of leaflets to RecyclerView cells, each a TextView fixed to the width and height
 * given at construction and showing the leaflet's title. A tap goes to the optional
 * ItemClickListener with the leaflet at the cell's current position. The list is kept by
 * reference, not copied, so a change to it needs a matching notify call on this adapter.
 */
package com.quanorix.medical.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quanorix.medical.R;
import com.quanorix.medical.database.tables.BasicIssueEntity;

import java.util.List;

/**
 * Leaflet grid: one cell of the given size per leaflet, showing its title.
 */
public final class BasicIssueRecyclerViewAdapter extends RecyclerView.Adapter<BasicIssueRecyclerViewAdapter.ViewHolder> {

    public interface ItemClickListener {
        void onItemClick(View view, BasicIssueEntity basicIssue);
    }

    private final LayoutInflater mInflater;
    private final List<BasicIssueEntity> mData;
    /**
     * Pixel sizes applied to each cell when it is created; a reused cell keeps them for its new
     * position.
     */
    private final int mWidth;
    private final int mHeight;
    private ItemClickListener mClickListener;

    public BasicIssueRecyclerViewAdapter(Context context, List<BasicIssueEntity> data, int width, int height) {
        mInflater = LayoutInflater.from(context);
        mData = data;
        mWidth = width;
        mHeight = height;
    }

    public void setClickListener(ItemClickListener clickListener) {
        mClickListener = clickListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        TextView view = (TextView) mInflater.inflate(R.layout.item_basic_issue, parent, false);
        // TextView.setWidth and setHeight fix the cell to exactly these pixel sizes, overriding
        // the size in the layout file.
        view.setWidth(mWidth);
        view.setHeight(mHeight);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.mTitle.setText(mData.get(position).getTitle());
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        final TextView mTitle;

        ViewHolder(TextView view) {
            super(view);
            mTitle = view;
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // With no listener set, taps are ignored.
            if (mClickListener != null) {
                // The position is read at tap time, so after inserts or moves the leaflet still
                // matches the cell that was tapped.
                mClickListener.onItemClick(view, mData.get(getAdapterPosition()));
            }
        }
    }
}
