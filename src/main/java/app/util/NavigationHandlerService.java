/*
 * Passes MapFileCopyTask progress codes through a Handler, so the CopyCallback runs on the thread
 * whose Looper the no-argument Handler bound to at construction. reportProgress sends the code as
 * the message's what. Codes 5, 10 and 12 call onCopyDone, onStart and onCancel, and any other code
 * is ignored.
 */
package app.util;

import android.app.Service;
import android.os.Handler;
import android.os.Message;

public class NavigationHandlerService extends MapFileCopyTask {
	
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 5:
				listener.onCopyDone();
				break;
			case 10:
				listener.onStart();
				break;
			case 12:
				listener.onCancel();
				break;
			}
		}
	};

	public NavigationHandlerService(Service service,
			final String engineWorkPath, final String engineDataPath,
			final String engineBackupPath, MapFileCopyTask.CopyCallback stateListener) {
		super(service, engineWorkPath, engineDataPath, engineBackupPath, stateListener);
		targetPath = engineWorkPath;
		sourcePath = engineDataPath;
		tempPath = engineBackupPath;
		listener = stateListener;
	}


	@Override
	void reportProgress(int code) {
		handler.sendMessage(handler.obtainMessage(code));
	}
}
