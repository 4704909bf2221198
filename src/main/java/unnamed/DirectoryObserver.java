package unnamed;

import android.os.FileObserver;

import java.io.File;

/**
 * Watches the directory shown by a SelectDirectoryWnd. When an entry in it is created, deleted or
 * moved, the window lists that directory again on its UI thread.
 */
public class DirectoryObserver extends FileObserver {
	public final SelectDirectoryWnd wnd;
	public final String path;

	public DirectoryObserver(SelectDirectoryWnd wnd, String path) {
		super(path, FileObserver.CREATE | FileObserver.DELETE | FileObserver.MOVED_FROM | FileObserver.MOVED_TO);
		this.wnd = wnd;
		this.path = path;
	}

	@Override
	public void onEvent(int event, String name) {
		wnd.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Only the directory still shown is listed again.
				final File dir = wnd.currentDir;
				if (null != dir && path.equals(dir.getAbsolutePath()) && !wnd.isFinishing()) {
					wnd.navigateTo(dir);
				}
			}
		});
	}
}
