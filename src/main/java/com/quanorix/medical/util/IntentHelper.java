/*
 * Maps a stored item's type to the intent of its viewer, filled with the extras that viewer reads.
 * GalleryActivity gets the item and action ids, VideoPlayerActivity a video_url, and MuPDFActivity
 * the item id with the PDF as intent data.
 */
package com.quanorix.medical.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.quanorix.medical.activity.GalleryActivity;
import com.quanorix.medical.activity.VideoPlayerActivity;
import com.quanorix.medical.database.tables.DataItemEntity;
import com.quanorix.medical.manager.FileManager;
import com.quanorix.medical.model.DataItem;
import com.quanorix.medical.pdf.MuPDFActivity;

public final class IntentHelper {

    /**
     * The intent that opens a downloaded item: the reader for an issue, the gallery or the player.
     */
    public static Intent CreateIntent(Context context, DataItemEntity item) {
        Intent intent;
        // Every type other than gallery and video opens the PDF reader.
        switch (item.getType()) {
            case DataItem.ITEM_TYPE_GALLERY:
                intent = new Intent(context, GalleryActivity.class);
                // The get(0) below throws IndexOutOfBoundsException when the item has no actions.
                intent.putExtra("data_item_id", item.getId());
                // a gallery item has one action, the gallery
                intent.putExtra("action_entity", item.getActions().get(0).getId());
                break;
            case DataItem.ITEM_TYPE_VIDEO:
                intent = new Intent(context, VideoPlayerActivity.class);
                intent.putExtra("video_url", FileManager.getFilePath(context, item));
                break;
            default:
                intent = new Intent(context, MuPDFActivity.class);
                intent.putExtra("data_item_id", item.getId());
                // For example, item 42 gives <item path>/42.pdf. With no scheme the whole string
                // parses as the Uri's path, which MuPDFActivity reads back through
                // getData().getPath().
                intent.setData(Uri.parse(FileManager.getFilePath(context, item) + "/" + item.getId() + ".pdf"));
                break;
        }
        return intent;
    }
}
