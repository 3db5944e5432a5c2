/*
 * Lifecycle contract with three steps: prepare, a load step that takes a list of paths plus
 * download, unzip, file-copy and route-event callbacks, and release.
 */
package pageloader;

import app.download.DownloadCallback;
import app.util.MapFileCopyTask;
import app.util.RouteEventListener;
import io.unzip.UnzipTask;

import java.util.List;

public interface PageLoader {
	void prepare();

	void load(List paths, DownloadCallback downloadCallback, UnzipTask.UnzipListener unzipListener, MapFileCopyTask.CopyCallback copyCallback, RouteEventListener routeEventListener);

	void release();
}
