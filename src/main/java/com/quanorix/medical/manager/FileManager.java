/*
 * Static file helpers for downloaded items: they check whether an item's files exist under the
 * storage path Navigator supplies, derive local file names from links and photo ids, list folder
 * contents, save bitmaps as PNG or JPEG, and delete an item's folder. The names from getFileName
 * and getVideoFileName(ActionEntity) are the ones DownloadDataItemAsyncTask writes files under,
 * and isFileExist(String) is how that task skips files already present.
 */
package com.quanorix.medical.manager;

import android.content.Context;
import android.graphics.Bitmap;

import com.quanorix.medical.database.tables.ActionEntity;
import com.quanorix.medical.database.tables.DataItemEntity;
import com.quanorix.medical.database.tables.PageEntity;
import com.quanorix.medical.database.tables.PhotoEntity;
import com.quanorix.medical.model.DataItem;
import com.quanorix.medical.util.Logcat;
import com.quanorix.medical.util.Navigator;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final class FileManager {

	// Checks if directory exist
	// if not creates all missing paths
	public static void createPathIfNotExist(String action) {
		File file = new File(action);
		if (!file.exists()) {
			file.mkdirs();
		}
	}

	// Checks if DataItem is already downloaded
	// if needed checks only for first sub item of DataItem
	public static boolean isFileExist(Context context, DataItemEntity dataItem) {
		// A gallery counts as present if its folder exists, a video if its file exists, an issue
		// if <id>.pdf exists; any other type gives false.
		switch (dataItem.getType()) {
		case DataItem.ITEM_TYPE_ISSUE:
			return isIssueExist(context, dataItem);

		case DataItem.ITEM_TYPE_GALLERY:
			return isGalleryExist(context, dataItem);

		case DataItem.ITEM_TYPE_VIDEO:
			return isVideoExist(context, dataItem);
		}
		return false;
	}

	// Get full path of item from dataItem's entity
	public static String getFilePath(Context ctx, DataItemEntity dataItem) {
		// Only video items get the file name appended; other types resolve to the item's folder.
		return Navigator.getStoragePath(ctx)
				+ "/"
				+ dataItem.getName()
				+ ((dataItem.getType() == DataItem.ITEM_TYPE_VIDEO) ? ("/" + getVideoFileName(dataItem)) : "");
	}

	// Rename file to the given name and returns whether it succeeded
	public static boolean renameFile(String oldPath, String newName) {
		// Keeps everything up to the last "/" and swaps the last segment: "/a/b/old.pdf" with
		// "x.pdf" becomes "/a/b/x.pdf". A path with no "/" makes substring(0, -1) throw.
		String newPath = oldPath.substring(0, oldPath.lastIndexOf("/")) + "/" + newName;
		File oldFile = new File(oldPath);
		File newFile = new File(newPath);
		return oldFile.renameTo(newFile);
	}

	public static boolean isFileExist(String path) {
		File file = new File(path);
		return file.exists();
	}

	private static boolean isVideoExist(Context ctx, DataItemEntity dataItem) {
		String filePath = Navigator.getStoragePath(ctx) + "/" + dataItem.getName() + "/"
				+ getVideoFileName(dataItem);
		File file = new File(filePath);
		return file.exists();
	}

	private static boolean isGalleryExist(Context ctx, DataItemEntity dataItem) {
		String filePath = Navigator.getStoragePath(ctx) + "/" + dataItem.getName();
		File file = new File(filePath);
		return file.exists();
	}

	private static boolean isIssueExist(Context ctx, DataItemEntity dataItem) {
		String filePath = Navigator.getStoragePath(ctx) + "/" + dataItem.getName() + "/" + dataItem.getId()
				+ ".pdf";
		File file = new File(filePath);
		return file.exists();
	}

	// Builds the local file name of the given sub item of DataItem
	public static String getFileName(DataItemEntity di, int iterator) {
		switch (di.getType()) {
		case DataItem.ITEM_TYPE_ISSUE:
			// For an issue the index selects a page, for a gallery a photo of the first action; a
			// video ignores the index.
			return getIssueFileName(di.getPages().get(iterator));
		case DataItem.ITEM_TYPE_GALLERY:
			return getGalleryFileName(di.getActions().get(0).getPhotos().get(iterator));
		case DataItem.ITEM_TYPE_VIDEO:
			return getVideoFileName(di);
		}
		return "";
	}

	private static String getVideoFileName(DataItemEntity di) {
		String link = di.getActions().get(0).getFullLink();
		// Takes the text after the last "/": "media/clip.mp4" gives "clip.mp4". A slash only at
		// index 0, or none at all, yields an empty name because k must be above 0.
		int k = link.lastIndexOf("/");
		String nick = "";
		if (k > 0) {
			nick = link.substring(k + 1, link.length());
		}
		return nick;
	}

	public static String getVideoFileName(ActionEntity ae) {
		String link = ae.getFullLink();
		int k = link.lastIndexOf("/");
		String nick = "";
		if (k > 0) {
			nick = link.substring(k + 1, link.length());
		}
		return nick;
	}

	private static String getIssueFileName(PageEntity pe) {
		String link = pe.getImage();
		int k = link.lastIndexOf("/");
		String nick = "";
		if (k > 0) {
			nick = link.substring(k + 1, link.length());
		}
		return nick;
	}

	private static String getGalleryFileName(PhotoEntity pe) {
		// gdId 12, gfId 34 and type "jpg" give "12_34.jpg", the same pattern the downloader uses
		// for action photos.
		return pe.getGdId() + "_" + pe.getGfId() + "." + pe.getType();
	}

	public static List<String> getListOfFiles(Context ctx, String dataItemName) {
		List<String> stuff = new ArrayList<String>();
		String path = Navigator.getStoragePath(ctx) + "/" + dataItemName;
		File f = new File(path);
		// File.list returns null when the path is not a readable directory, and the loop then
		// throws NullPointerException.
		String s[] = f.list();

		for (String temp : s) {
			stuff.add(path + "/" + temp);
		}
		return stuff;
	}

	public static File saveBitmapAsFile(Context ctx, Bitmap bmp, String filepath) {
		// Output lands in <external files dir>/DEMO/<filepath>, with DEMO created first.
		File file = new File(ctx.getExternalFilesDir(null).getPath() + "/DEMO");
		if (!file.exists()) {
			file.mkdirs();
		}
		return convertBitmapToFile(file, bmp, filepath);
	}

	public static Boolean convertBitmapToFileJPG(String folder, Bitmap bmp) {
		FileOutputStream fOut = null;
		try {
			try {
				// folder is the full path of the file written; at quality 95, any exception
				// returns false, while a close failure is only printed.
				fOut = new FileOutputStream(folder);
				bmp.compress(Bitmap.CompressFormat.JPEG, 95, fOut);
				Logcat.i("convertBitmapToFileJPG", "saved");
				return true;
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
		} finally {
			if (fOut != null) {
				try {
					fOut.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

	}

	public static File convertBitmapToFile(File file, Bitmap b, String filepath) {
		File f = new File(file, filepath);
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			b.compress(Bitmap.CompressFormat.PNG, 0 /*ignored for PNG*/, bos);
			byte[] bitmapdata = bos.toByteArray();

			FileOutputStream fos = new FileOutputStream(f);
			try {
				fos.write(bitmapdata);
				f.createNewFile();
				fos.flush();
			} finally {
				fos.close();
			}
		} catch (IOException e) {
		}
		return f;
	}

	public static List<String> getFilesOfFolder(String dataItemName) {
		List<String> stuff = new ArrayList<String>();
		// Takes a full folder path and returns its entries except PDFs; the same null-list rule as
		// getListOfFiles applies.
		String path = dataItemName;
		File f = new File(path);
		String s[] = f.list();

		for (String temp : s) {
			if (!temp.endsWith(".pdf")) {
				stuff.add(path + "/" + temp);
			}
		}
		return stuff;
	}

	public static void deleteFile(Context ctx, DataItemEntity dataItem) {
		File base = new File(ctx.getExternalFilesDir(null).getPath(), "DEMO");
		File file = new File(base, dataItem.getName());
		try {
			// Canonical paths resolve "..", so a name that escapes DEMO is ignored, and an error
			// while resolving also deletes nothing.
			if (!file.getCanonicalPath().startsWith(base.getCanonicalPath() + File.separator))
				return;
		} catch (IOException e) {
			return;
		}
		// Only a directory is removed; a plain file at that path is kept.
		if (file.isDirectory())
			delete(file);
	}

	private static void delete(File f) {
		if (f.isDirectory()) {
			// Children go first because File.delete fails on a non-empty directory.
			for (File c : f.listFiles()) {
				delete(c);
			}
		}
		f.delete();
	}
}
