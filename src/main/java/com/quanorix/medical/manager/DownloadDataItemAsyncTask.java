/*
 * Downloads the files of one DataItemEntity on a background thread and reports start, progress,
 * completion or failure to an optional listener. doInBackground first builds a list of (remote
 * URL, local path) pairs for the item's media and streams each missing file to disk, mapping that
 * phase to 0–20 percent. It then does the same for action attachments and an issue's PDF, mapped
 * to 20–100 percent. Local paths sit in a DEMO folder under the app's external files dir, nested
 * by the item's chain of parent names. Any exception makes the result null, which onPostExecute
 * reports as progress 0 plus failure; success reports 100, saves the item through DBManager and
 * then notifies the listener.
 */
package com.quanorix.medical.manager;

import android.content.Context;
import android.os.AsyncTask;

import com.quanorix.medical.database.tables.ActionEntity;
import com.quanorix.medical.database.tables.DataItemEntity;
import com.quanorix.medical.database.tables.PhotoEntity;
import com.quanorix.medical.model.DataItem;
import com.quanorix.medical.util.Logcat;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

@SuppressWarnings("resource")
public class DownloadDataItemAsyncTask extends AsyncTask<DataItemEntity, Integer, DataItemEntity> implements
		DownloadDataItemProgressListener {

	private static final String TAG = DownloadDataItemAsyncTask.class.getName();
	private final String mExternalFilesDirPath;

	/**
	 * Receives every event this task emits and may be null, in which case events are dropped but
	 * the database update on success still runs.
	 */
	private final DownloadDataItemProgressListener mCallback;

	/**
	 * Highest percentage published so far; reset to 0 before each run so that the published
	 * progress only rises within a run.
	 */
	private int mLastUpdatedProgress;

	public DownloadDataItemAsyncTask(Context ctx, DownloadDataItemProgressListener callback) {
		mExternalFilesDirPath = ctx.getExternalFilesDir(null).getPath();
		mCallback = callback;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		onDownloadStarted();
		mLastUpdatedProgress = 0;
	}

	@Override
	protected void onPostExecute(DataItemEntity result) {
		super.onPostExecute(result);
		if (result == null) {
			onDownloadProgress(0);
			onDownloadFailed();
		} else {
			onDownloadProgress(100);
			onDownloadFinished(result);
		}
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		super.onProgressUpdate(values);
		onDownloadProgress(values[0]);
	}

	@Override
	protected DataItemEntity doInBackground(DataItemEntity... items) {
		// Only the first argument is processed, and the same object is returned on success, so the
		// caller gets back the entity it passed in.
		DataItemEntity dataItem = items[0];
		try {
			// DOWNLOAD MEDIA
			List<BasicNameValuePair> downloadUrls = getDownloadUrls(dataItem);
			for (int i = 0; i < downloadUrls.size(); i++) {
				BasicNameValuePair downloadUrl = downloadUrls.get(i);
				// IF FILE IS ALREADY EXISTS SKIP DOWNLOAD
				if (FileManager.isFileExist(downloadUrl.getValue())) {
					// A file that already exists still advances the bar by its share: with 4 media
					// URLs, skipping the second (i = 1) gives (int)(20 × 2 / 4) = 10.
					int progressPercent = (int) (20.0f * (i + 1) / downloadUrls.size());
					if (mLastUpdatedProgress < progressPercent) {
						mLastUpdatedProgress = progressPercent;
						publishProgress(progressPercent);
					}
					continue;
				}
				float progress = 0;
				if (i != 0) {
					// Start offset of file i within the 0–20 band: with 4 URLs the third file (i =
					// 2) starts at 20 / 4 × 2 = 10, and downloadContent adds up to 5 more.
					progress = (20.0f / downloadUrls.size()) * i;
				}
				downloadContent(downloadUrl, progress, 20, downloadUrls.size());
			}

			// DOWNLOAD PDF'S
			List<BasicNameValuePair> downloadPdfUrls = getAttachmentUrls(dataItem);
			for (int i = 0; i < downloadPdfUrls.size(); i++) {
				BasicNameValuePair downloadPdfUrl = downloadPdfUrls.get(i);
				if (FileManager.isFileExist(downloadPdfUrl.getValue())) {
					// Same mapping over the 20–100 band: with 2 attachments, skipping the first
					// gives 20 + 80 × 1 / 2 = 60. This branch publishes without checking or
					// updating mLastUpdatedProgress.
					int progressPercent = (int) (20.0f + 80.0f * (i + 1) / downloadPdfUrls.size());
					publishProgress(progressPercent);
					continue;
				}
				float progress = 20.0f;
				if (i != 0) {
					// With 2 attachments and i = 1 the offset is 20 + 1 × 40 = 60, and that file
					// can add up to 40 more.
					progress += i * (80.0f / downloadPdfUrls.size());
				}
				downloadContent(downloadPdfUrl, progress, 80, downloadPdfUrls.size());
			}
		} catch (Exception e) {
			Logcat.e(TAG, "Download failed", e);
			// Catches failures from both phases, including the IOException rethrown by
			// downloadContent, so one failed file fails the whole item.
			dataItem = null;
		}

		return dataItem;
	}

	private List<BasicNameValuePair> getDownloadUrls(DataItemEntity dataItem) {
		List<BasicNameValuePair> downloadUrls;
		// CREATE DIRS TO SAVE DOWNLOADED FILE
		String fullPath = getFullPath("", dataItem);
		// A null path means getFullPath met a null entity while walking parents; the null list
		// reaches doInBackground, where calling size() on it throws and the catch reports failure.
		if (fullPath == null) {
			return null;
		}
		// Item "B" whose parent "A" has parent id 0 gives <external files dir>/DEMO/A/B, and
		// mkdirs creates every missing level.
		fullPath = mExternalFilesDirPath + "/DEMO" + fullPath;
		File file = new File(fullPath);
		if (!file.exists()) {
			file.mkdirs();
		}

		// Issues add nothing here, video adds one file from the first action, gallery adds one
		// file per photo of the first action, and any other type yields an empty list.
		switch (dataItem.getType()) {
		case DataItem.ITEM_TYPE_ISSUE:
			// FOR NOW ISSUES CONTAINS DO NOT PHOTOS
			downloadUrls = downloadIssues(dataItem, fullPath);
			break;

		case DataItem.ITEM_TYPE_VIDEO:
			// FOR NOW VIDEO CONTAINS ONLY ONE ACTION AND ONE VIDEO
			downloadUrls = downloadVideo(dataItem, fullPath);
			break;

		case DataItem.ITEM_TYPE_GALLERY:
			// FOR NOW GALLERY CONTAINS ONLY ONE ACTION AND ONE OR MORE PHOTOS IN IT
			downloadUrls = downloadGallery(dataItem, fullPath);
			break;
		default:
			downloadUrls = new ArrayList<BasicNameValuePair>();
			break;
		}
		return downloadUrls;
	}

	private List<BasicNameValuePair> getAttachmentUrls(DataItemEntity dataItem) {
		List<BasicNameValuePair> downloadUrls;
		// CREATE DIRS TO SAVE DOWNLOADED FILE
		String fullPath = getFullPath("", dataItem);
		if (fullPath == null)
			return null;
		fullPath = mExternalFilesDirPath + "/DEMO" + fullPath;
		File file = new File(fullPath);
		if (!file.exists()) {
			file.mkdirs();
		}
		downloadUrls = downloadIssueAttachments(dataItem, fullPath);
		return downloadUrls;
	}

	/**
	 * Builds the path by prepending "/" + name at each level and recursing on the entity DBManager
	 * returns for the parent id, stopping at an item with parent id 0; path carries the suffix
	 * built so far.
	 */
	private String getFullPath(String path, DataItemEntity dataItem) {
		if (dataItem == null) {
			return null;
		}
		if (dataItem.getParentId() == 0) {
			return "/" + dataItem.getName() + path;
		} else {
			path = "/" + dataItem.getName() + path;
			return getFullPath(path, DBManager.getInstance().getItemByParentId(dataItem.getParentId()));
		}
	}

	private List<BasicNameValuePair> downloadVideo(DataItemEntity dataItem, String fullPath) {
		List<BasicNameValuePair> downloadUrls = new ArrayList<BasicNameValuePair>();
		FileManager.createPathIfNotExist(fullPath);
		// Saved under the name FileManager.getFileName derives from the first action's link, which
		// is its last path segment.
		downloadUrls.add(new BasicNameValuePair(" http://content.example/"
				+ dataItem.getActions().get(0).getFullLink(), fullPath + "/"
				+ FileManager.getFileName(dataItem, 0)));
		return downloadUrls;
	}

	private List<BasicNameValuePair> downloadGallery(DataItemEntity dataItem, String fullPath) {
		List<BasicNameValuePair> downloadUrls = new ArrayList<BasicNameValuePair>();
		for (int i = 0; i < dataItem.getActions().get(0).getPhotos().size(); i++) {
			PhotoEntity photo = dataItem.getActions().get(0).getPhotos().get(i);
			FileManager.createPathIfNotExist(fullPath);
			// The remote path uses the photo's gdId, gfId and type; the local name comes from
			// FileManager.getFileName with the same index, giving gdId_gfId.type.
			downloadUrls.add(new BasicNameValuePair(" http://content.example/Resources/gallery/"
					+ photo.getGdId() + "/" + photo.getGfId() + "." + photo.getType(), fullPath + "/"
					+ FileManager.getFileName(dataItem, i)));
		}
		return downloadUrls;
	}

	private List<BasicNameValuePair> downloadIssues(DataItemEntity dataItem, String fullPath) {
		List<BasicNameValuePair> downloadUrls = new ArrayList<BasicNameValuePair>();
		return downloadUrls;
	}

	private List<BasicNameValuePair> downloadIssueAttachments(DataItemEntity dataItem, String fullPath) {
		List<BasicNameValuePair> downloadUrls = new ArrayList<BasicNameValuePair>();
		List<ActionEntity> actions = dataItem.getActions();
		// COLLECTING URLS OF ACTIONS NOT DOWNLOADED YET
		for (int i = 0; i < actions.size(); i++) {
			// Actions already flagged as downloaded contribute no URLs.
			if (!actions.get(i).getDownloaded()) {
				getActionUrls(downloadUrls, actions.get(i), fullPath);
			}
		}
		// DOWNLOADING PDF, WHICH ONLY AN ISSUE READS
		if (dataItem.getType() == DataItem.ITEM_TYPE_ISSUE) {
			// The issue PDF is appended after all action files and saved as <id>.pdf in the item
			// folder.
			downloadUrls.add(new BasicNameValuePair(" http://content.example/Resources/pages/"
					+ dataItem.getId() + "/" + dataItem.getId() + ".pdf", fullPath + "/"
					+ dataItem.getId() + ".pdf"));
		}
		return downloadUrls;
	}

	private void getActionUrls(List<BasicNameValuePair> downloadUrls, ActionEntity ae, String fullPath) {
		// Gallery actions add one file per photo named gdId_gfId.type, video actions add one file
		// named after the link's last segment, and other action types add nothing.
		switch (ae.getActionTypeId()) {
		case ActionEntity.ACTION_TYPE_GALLERY:
			for (int i = 0; i < ae.getPhotos().size(); i++) {
				PhotoEntity photo = ae.getPhotos().get(i);
				FileManager.createPathIfNotExist(fullPath);
				downloadUrls.add(new BasicNameValuePair(" http://content.example/Resources/gallery/"
						+ photo.getGdId() + "/" + photo.getGfId() + "." + photo.getType(), fullPath + "/"
						+ photo.getGdId() + "_" + photo.getGfId() + "."
						+ photo.getType()));
			}
			break;
		case ActionEntity.ACTION_TYPE_VIDEO:
			downloadUrls.add(new BasicNameValuePair(" http://content.example/" + ae.getFullLink(), fullPath + "/"
					+ FileManager.getVideoFileName(ae)));
			break;
		}

	}

	private void downloadContent(BasicNameValuePair downloadUrl, float progressOffset, float multiplier,
			int count) throws IOException {
		InputStream input = null;
		OutputStream output = null;
		try {
			// Checked before any network work, so a name containing ".." that resolves outside
			// DEMO fails the item without creating a file.
			if (!isInsideDownloadDir(new File(downloadUrl.getValue()))) {
				throw new IOException("Target path outside download folder: " + downloadUrl.getValue());
			}
			URL url = new URL(downloadUrl.getName());
			URLConnection connection = url.openConnection();
			connection.setConnectTimeout(10000);
			connection.setReadTimeout(20000);
			connection.connect();

			// getContentLength is -1 when the server sends no length; progress values then go
			// negative, never exceed mLastUpdatedProgress and are not published.
			float fileLength = connection.getContentLength();

			input = new BufferedInputStream(url.openStream(), 8192 * 10);
			output = new FileOutputStream(downloadUrl.getValue());

			byte data[] = new byte[8192];
			long total = 0;
			int bytesRead;
			while ((bytesRead = input.read(data)) != -1) {
				total += bytesRead;
				// Maps bytes read into this file's slice: offset 20, multiplier 80, 2 files,
				// length 1000 bytes and 500 read gives 20 + 500 × 80 / 2 / 1000 = 40.
				int progressPercent = (int) (progressOffset + (total * multiplier) / count / fileLength);
				// Publishing only on a rise keeps the UI from getting one update per 8 KB buffer.
				if (mLastUpdatedProgress < progressPercent) {
					mLastUpdatedProgress = progressPercent;
					publishProgress(progressPercent);
				}
				output.write(data, 0, bytesRead);
			}

			output.flush();
			output.close();
			input.close();
		} catch (Exception e) {
			Logcat.e(TAG, "Download failed", e);
			// The item fails, and no part-written file is left for a retry to skip as downloaded.
			if (input != null) {
				input.close();
			}
			if (output != null) {
				output.close();
				new File(downloadUrl.getValue()).delete();
			}
			// Rethrown so doInBackground sees the failure and returns null.
			throw e;
		}
	}

	private boolean isInsideDownloadDir(File target) throws IOException {
		// The trailing separator stops a sibling folder such as DEMO2 from passing the prefix
		// test, and canonical paths resolve ".." and symlinks before comparing.
		String base = new File(mExternalFilesDirPath, "DEMO").getCanonicalPath() + File.separator;
		return target.getCanonicalPath().startsWith(base);
	}

	@Override
	public void onDownloadStarted() {
		if (mCallback != null)
			mCallback.onDownloadStarted();
	}

	@Override
	public void onDownloadFinished(DataItemEntity dataItem) {
		// Runs on the UI thread from onPostExecute; the database is updated before the listener
		// hears of success.
		DBManager.getInstance().updateDataItems(dataItem);
		if (mCallback != null)
			mCallback.onDownloadFinished(dataItem);
	}

	@Override
	public void onDownloadProgress(int progress) {
		if (mCallback != null)
			mCallback.onDownloadProgress(progress);
	}

	@Override
	public void onDownloadFailed() {
		if (mCallback != null)
			mCallback.onDownloadFailed();
	}
}
