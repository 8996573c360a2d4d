package com.quanorix.medical.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.quanorix.medical.R;
import com.quanorix.medical.activity.MainActivity;
import com.quanorix.medical.database.tables.DataItemEntity;
import com.quanorix.medical.model.DataItem;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * Binds item entries to grid cells for MainActivity: a name, a cover fetched with Picasso for all
 * but folder, video and gallery items, and a badge that reads open or download plus size.
 * updateContent replaces the list and redraws everything. It must be called before the grid lays
 * out, since the count reads the list.
 */
public final class LayoutAdapter extends RecyclerView.Adapter<LayoutAdapter.SimpleViewHolder> {
    private List<DataItemEntity> mContent;
    private final MainActivity mContext;

    public void updateContent(List<DataItemEntity> content) {
        mContent = content;
        notifyDataSetChanged();
    }

    public LayoutAdapter(MainActivity context) {
        mContext = context;
    }

    public DataItemEntity getItem(int position) {
        // Returns null only for an empty list; any other out-of-range position throws from
        // List.get.
        return mContent.size() == 0 ? null : mContent.get(position);
    }

    @Override
    public SimpleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View view = LayoutInflater.from(mContext).inflate(R.layout.item_grid_issue, parent, false);
        return new SimpleViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final SimpleViewHolder holder, final int position) {
        DataItemEntity item = mContent.get(position);

        // Types 1 to 3 load no cover image, so a recycled holder drops the picture of the item it
        // showed before, and any load still on its way to it.
        switch (item.getType()) {
            case DataItem.ITEM_TYPE_FOLDER:
            case DataItem.ITEM_TYPE_VIDEO:
            case DataItem.ITEM_TYPE_GALLERY:
                Picasso.with(mContext).cancelRequest(holder.mItemPicture);
                holder.mItemPicture.setImageDrawable(null);
                break;
            default:
                // Every other type loads its cover by file name from the remote Resources folder;
                // Picasso replaces any earlier request on the same view.
                Picasso.with(mContext)
                        .load("http://content.example/Resources/" + item.getCoverImageName())
                        .into(holder.mItemPicture);
        }

        holder.mItemName.setText(item.getName());

        // Downloaded items show the open label; the rest show the download string, a dash and the
        // item's size text.
        if (item.isItemDownloaded(mContext)) {
            holder.mDownloadBadge.setText(R.string.open);
        } else {
            String size = mContext.getResources().getString(R.string.download) + " - " + item.getSize();
            holder.mDownloadBadge.setText(size);
        }
    }

    @Override
    public int getItemCount() {
        return mContent.size();
    }

    /**
     * Caches the three child views once per inflated cell so binding does no lookups.
     */
    public static class SimpleViewHolder extends RecyclerView.ViewHolder {
        public final ImageView mItemPicture;

        public final TextView mItemName;

        public final TextView mDownloadBadge;

        public SimpleViewHolder(View view) {
            super(view);
            mItemPicture = (ImageView) view.findViewById(R.id.iv_pic);
            mItemName = (TextView) view.findViewById(R.id.tv_name);
            mDownloadBadge = (TextView) view.findViewById(R.id.itemIssueGridItem_badge);
        }
    }
}
