package app.unzip;

import android.content.Context;
import android.os.AsyncTask;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import app.download.DownloadManager2.DownloadManagerListener;
import app.util.FilePaths;

/**
 * The legacy unzip step for one map version: unpacks each zip that the legacy download left in
 * the map container folder into the map temp folder, and reports the extracted file names, one
 * list per zip. No zip, or a broken one, is reported through onFileDownloaded with the reason.
 */
public class UnzipTask extends AsyncTask<Void, Void, ArrayList<ArrayList<String>>> {
	private final Context context;
	private final int mode;
	private final DownloadManagerListener listener;
	private String failure;

	public UnzipTask(Context context, int mode, DownloadManagerListener listener) {
		this.context = context;
		this.mode = mode;
		this.listener = listener;
	}

	@Override
	protected ArrayList<ArrayList<String>> doInBackground(Void... params) {
		File[] zips = new File(FilePaths.PathResolver.getMapContainerPath(context)).listFiles((dir, name) -> name.endsWith(".zip"));
		if (zips == null || zips.length == 0) {
			failure = "no_zip_for_version_" + mode;
			return null;
		}
		File target = new File(FilePaths.PathResolver.getMapTempPath(context));
		ArrayList<ArrayList<String>> result = new ArrayList<>();
		for (File zip : zips) {
			try {
				result.add(unzip(zip, target));
			} catch (IOException e) {
				failure = zip.getName() + ": " + e.getMessage();
				return null;
			}
			if (isCancelled())
				return null;
		}
		return result;
	}

	private ArrayList<String> unzip(File zip, File target) throws IOException {
		ArrayList<String> names = new ArrayList<>();
		byte[] buffer = new byte[8192];
		try (ZipInputStream in = new ZipInputStream(new FileInputStream(zip))) {
			String root = target.getCanonicalPath() + File.separator;
			for (ZipEntry entry = in.getNextEntry(); entry != null; entry = in.getNextEntry()) {
				File out = new File(target, entry.getName());
				// An entry may not leave the target folder.
				if (!out.getCanonicalPath().startsWith(root))
					throw new IOException("bad entry " + entry.getName());
				if (entry.isDirectory()) {
					out.mkdirs();
					continue;
				}
				out.getParentFile().mkdirs();
				try (OutputStream os = new BufferedOutputStream(new FileOutputStream(out))) {
					for (int n = in.read(buffer); n > 0; n = in.read(buffer))
						os.write(buffer, 0, n);
				}
				names.add(entry.getName());
			}
		}
		return names;
	}

	@Override
	protected void onPostExecute(ArrayList<ArrayList<String>> result) {
		if (result == null)
			listener.onFileDownloaded(failure, null);
		else
			listener.onFilesExtracted(result);
	}

	@Override
	protected void onCancelled(ArrayList<ArrayList<String>> result) {
		listener.onDownloadCanceled();
	}
}
