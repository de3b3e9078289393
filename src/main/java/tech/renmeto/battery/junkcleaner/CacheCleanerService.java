package tech.renmeto.battery.junkcleaner;

import android.app.Service;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.Environment;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import tech.renmeto.battery.event.junk.SysJunkEndEvent;
import tech.renmeto.battery.event.junk.SysJunkScanEvent;
import tech.renmeto.battery.util.CoolerUtils;

/**
 * Bound service that measures the app caches it can read on external storage
 * (Android/data/&lt;package&gt;/cache) and starts the junk-file walk (OverallScanTask). Results go
 * out as EventBus events; what the cache scan found is deleted by cleanCache.
 */
public class CacheCleanerService extends Service {

	private static final String TAG = "CacheCleanerService";

	private CleanerServiceBinder mBinder = new CleanerServiceBinder();

	private OnActionListener mOnActionListener;

	private CacheScanTask mCacheScanTask;
	private OverallScanTask mOverallScanTask;

	/**
	 * Every file and folder found inside the scanned cache folders, each folder after its
	 * contents, so deleting them in order empties the cache folders.
	 */
	private ArrayList<JunkInfo> mCacheFiles = new ArrayList<>();

	public class CleanerServiceBinder extends Binder {
		public CacheCleanerService getService() {
			return CacheCleanerService.this;
		}
	}

	@Nullable
	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	@Override
	public void onDestroy() {
		Log.d(TAG, "onDestroy: ");
		super.onDestroy();
		mOnActionListener = null;
		// Both walks check for cancellation as they go, so they stop soon after the screen leaves.
		if (mCacheScanTask != null) {
			mCacheScanTask.cancel(false);
		}
		if (mOverallScanTask != null) {
			mOverallScanTask.cancel(false);
		}
	}

	public void setOnActionListener(OnActionListener listener) {
		mOnActionListener = listener;
	}

	/**
	 * Starts the cache scan and the junk-file walk side by side on the AsyncTask thread pool.
	 */
	public void startScan() {
		Log.d(TAG, "startScan: ");
		mCacheScanTask = new CacheScanTask();
		mCacheScanTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		mOverallScanTask = new OverallScanTask(getApplicationContext(), null);
		mOverallScanTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/**
	 * Deletes what the last cache scan found inside the cache folders; the cache folders
	 * themselves stay.
	 */
	public void cleanCache() {
		CoolerUtils.deleteJunkFiles(mCacheFiles, null);
	}

	/**
	 * Adds each file and folder under dir to files (a folder after its contents) and returns the
	 * length of all files under dir in bytes. A folder that is missing or cannot be read counts as
	 * empty.
	 */
	private static long collectFiles(File dir, String packageName, List<JunkInfo> files) {
		long size = 0;
		File[] children = dir.listFiles();
		if (children == null) {
			return 0;
		}
		for (File child : children) {
			long childSize = child.isDirectory() ? collectFiles(child, packageName, files) : child.length();
			files.add(newCacheJunk(child.getName(), packageName, childSize, child));
			size += childSize;
		}
		return size;
	}

	private static JunkInfo newCacheJunk(String name, String packageName, long size, File file) {
		JunkInfo junk = new JunkInfo();
		junk.name = name;
		junk.mPackageName = packageName;
		junk.mSize = size;
		junk.mPath = file.getAbsolutePath();
		junk.type = JunkInfo.JUNK_TYPE_APP_CACHE;
		return junk;
	}

	/**
	 * 扫描每个已安装应用在外部存储上的缓存目录
	 */
	class CacheScanTask extends AsyncTask<Void, SysJunkScanEvent, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			PackageManager pm = getPackageManager();
			List<ApplicationInfo> apps = pm.getInstalledApplications(0);
			File dataDir = new File(Environment.getExternalStorageDirectory(), "Android/data");
			ArrayList<JunkInfo> cacheFiles = new ArrayList<>();
			long totalSize = 0;

			for (int i = 0; i < apps.size() && !isCancelled(); i++) {
				ApplicationInfo app = apps.get(i);
				File cacheDir = new File(new File(dataDir, app.packageName), "cache");
				long size = collectFiles(cacheDir, app.packageName, cacheFiles);
				// Only apps whose cache holds something are reported; progress counts every app.
				if (size > 0) {
					totalSize += size;
					JunkInfo info = newCacheJunk(app.loadLabel(pm).toString(), app.packageName, size, cacheDir);
					SysJunkScanEvent event = new SysJunkScanEvent((i + 1) * 100 / apps.size(), info);
					EventBus.getDefault().post(event);
					publishProgress(event);
				}
			}

			// Stored before the end event goes out, so a clean started from the result list
			// finds the whole list.
			mCacheFiles = cacheFiles;
			EventBus.getDefault().post(new SysJunkEndEvent(totalSize));
			return null;
		}

		@Override
		protected void onProgressUpdate(SysJunkScanEvent... values) {
			if (mOnActionListener != null) {
				mOnActionListener.onOverallCacheScanProgressUpdate(values[0].junkInfo, values[0].progress);
			}
		}

		@Override
		protected void onPostExecute(Void result) {
			Log.d(TAG, "onPostExecute: scan cache");
			if (mOnActionListener != null) {
				mOnActionListener.onOverallCacheScanComplete();
			}
		}
	}

	/**
	 * Called on the main thread: once per app with a cache, then once at the end.
	 */
	public interface OnActionListener {
		void onOverallCacheScanProgressUpdate(JunkInfo info, int progress);

		void onOverallCacheScanComplete();
	}
}
