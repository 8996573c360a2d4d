/*
 * Feeds a horizontal strip of page thumbnails for one PDF, one item per thumbnail path in the
 * list. Each cell gets a size derived from the PDF's first page and a border marking the selected
 * page. Its image is either decoded from the thumbnail file or, on Lollipop and later, rendered
 * from the PDF 1.2 seconds later and saved to that path. setCurrentlySelectedPage drives both the
 * border and the window of pages the delayed render will draw, and the holder's stored position
 * keeps late renders off recycled cells.
 */
package com.quanorix.medical.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.pdf.PdfRenderer;
import android.os.Build;
import android.os.Handler;
import android.os.ParcelFileDescriptor;
import android.support.annotation.RequiresApi;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quanorix.medical.R;
import com.quanorix.medical.manager.FileManager;
import com.quanorix.medical.pdf.MuPDFPageAdapter;

import java.io.File;
import java.io.IOException;
import java.util.List;

public final class HorizontalListAdapter extends BaseAdapter{

	/**
	 * Thumbnail file paths indexed by page; a path need not exist yet, since a missing one is
	 * rendered and written there.
	 */
	private List<String> mListOfFiles;
	private LayoutInflater mLayoutInflater;
    private Context mContext;
	private int mCurrentlySelectedPage;
	private MuPDFPageAdapter mDocViewAdapter;
	private String mPathToPdf;
	private Point coverSize;
    private Boolean busy;

	public HorizontalListAdapter(Context context, List<String> listOfFiles,
                                 MuPDFPageAdapter pageAdapter, String pathToPDF) {
		mCurrentlySelectedPage = 0;
		mContext = context;
		mLayoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mListOfFiles = listOfFiles;
		mDocViewAdapter = pageAdapter;
		mPathToPdf = pathToPDF;
		busy = false;
		// coverSize is only ever set here, from PDF page 0, or from the item's own width and height
		// where that page can't be read. Every thumbnail in the strip uses that size.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
			coverSize = getSizeOfPage();
		}
		if (coverSize == null) {
			coverSize = new Point(context.getResources().getDimensionPixelSize(R.dimen.scaled_list_item_width),
					context.getResources().getDimensionPixelSize(R.dimen.scaled_list_item_height));
		}
		Log.e("TST23", mPathToPdf);
	}

	public void setCurrentlySelectedPage(int currentlySelectedPage) {
		mCurrentlySelectedPage = currentlySelectedPage;
	}
    @Override
    public int getCount() {
        return mListOfFiles.size();
    }

    @Override
    public Object getItem(int position) {
        return mListOfFiles.get(position);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
	private Point getSizeOfPage(){
		// Opens the PDF read-only just to read page 0's size; on IOException null is returned and
		// the constructor falls back to the dimension resources.
		File file = new File(mPathToPdf);
		PdfRenderer renderer = null;
		Point size = null;
		try {
			renderer = new PdfRenderer(ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY));
			PdfRenderer.Page cover = renderer.openPage(0);

			int width = cover.getWidth();
			int height = cover.getHeight();
			size = new Point(width, height);
			cover.close();
			renderer.close();

		} catch (IOException e) {
			e.printStackTrace();
		}
		return size;
	}
	@Override
    public View getView(final int position, View convertView, ViewGroup parent) {
		// coeff is height over width of the cover: for a 600 by 800 cover it is 1.333, so a 200 px
		// tall cell gets 200 / 1.333 = 150 px of width, keeping the page's aspect ratio.
		final int width = coverSize.x;
		final int height = coverSize.y;
		float coeff = (float)height/width;
    	final ViewHolder viewHolder;
        View view = convertView;


        if (view == null) {
        	//Inflate new convertView
			viewHolder = new ViewHolder();
            view = mLayoutInflater.inflate(R.layout.item_horizontal_list, parent, false);

            viewHolder.mThumbnail = (ImageView)view.findViewById(R.id.ivThumbnail);
			viewHolder.mPageNum = (TextView)view.findViewById(R.id.tvPageNumber);
            
            //Scale properly - width and height of each Thumbnail
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)viewHolder.mThumbnail.getLayoutParams();

            params.height = mContext.getResources().getDimensionPixelSize(R.dimen.scaled_list_item_height);
            params.width =  (int)(params.height/coeff);

            viewHolder.mThumbnail.setLayoutParams(params);
            view.setTag(viewHolder);

        }
        //Recycle preview ImageView
        else {
			viewHolder = (ViewHolder) view.getTag();
            // The bitmap of the page this cell showed before is recycled here, after the image
            // view drops it, so each reused cell frees its old pixels before new ones are loaded.
            BitmapDrawable drawable = (BitmapDrawable)viewHolder.mThumbnail.getDrawable();
            if(drawable != null){
            	Bitmap bm = drawable.getBitmap();
            	viewHolder.mThumbnail.setImageDrawable(null);
                if (bm != null){
					bm.recycle();
				}
            }
        }

        //Update page number and set currently selected or normal border
        if(position == mCurrentlySelectedPage){
        	viewHolder.mThumbnail.setBackgroundResource(R.drawable.selected_border_image);
        }
        else{
        	viewHolder.mThumbnail.setBackgroundResource(R.drawable.border_image);
        }

        final String currentImagePath = mListOfFiles.get(position);
		if (FileManager.isFileExist(currentImagePath)) {
			Bitmap bitmap = BitmapFactory.decodeFile(currentImagePath);
			viewHolder.mThumbnail.setImageBitmap(bitmap);
		} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

			// The white ARGB_4444 bitmap is allocated now at cover size but only drawn into and
			// shown by the delayed task; until then the cell has no image.
			final Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_4444);
			bitmap.eraseColor(Color.WHITE);
			final File file = new File(mPathToPdf);
			// Render the missing thumbnail from the PDF later, only for pages near the current one
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
						try {
							// The window is checked when the task runs, not when it was posted:
							// with page 20 selected by then, positions 12 to 28 render and the
							// rest stay blank until bound again.
							int down = (mCurrentlySelectedPage - 8);
							int up = mCurrentlySelectedPage + 8;
							if (down <= position && up >= position) {
								PdfRenderer renderer = new PdfRenderer(ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY));
								PdfRenderer.Page page = renderer.openPage(position);
								page.render(bitmap, new Rect(0, 0, width, height), null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
								page.close();
								renderer.close();
								// A holder reused for another page meanwhile keeps that page's image.
								if (viewHolder.getPosition() == position) {
									viewHolder.mThumbnail.setImageBitmap(bitmap);
								}
								// Writing the render to the item's path means the next getView for
								// this page takes the decodeFile branch instead of rendering
								// again.
								FileManager.convertBitmapToFileJPG(mListOfFiles.get(position), bitmap);
							}
						} catch (IOException e) {
							Log.e("ERROR", "ERROR 173");
							e.printStackTrace();
						}

					}
				}
			}, 1200);

    	}
		// Set after the task is posted but before it can run, so the holder reports the page it
		// shows now, which the task compares against.
		viewHolder.mPosition = position;
		viewHolder.mPageNum.setText(String.valueOf(position+1));
    	return view;
    }

	@Override
	public long getItemId(int position) {
		return position;
	}

    /**
     * Per-cell view cache kept in the view's tag; mPosition is the page the cell was last bound
     * to.
     */
    public class ViewHolder{
    	private ImageView mThumbnail;
    	private TextView mPageNum;
    	private int mPosition;

    	public void setSelected(boolean selected){
    		if(selected)
            	mThumbnail.setBackgroundResource(R.drawable.selected_border_image);
            else
            	mThumbnail.setBackgroundResource(R.drawable.border_image);
    	}

    	public int getPosition(){
    		return mPosition;
    	}

    }
}
