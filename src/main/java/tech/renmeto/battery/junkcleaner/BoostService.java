/*
 * Scans the device's running processes in the background and can then kill the scanned set.
 * onStartCommand calls startScan, which runs a ScanRunningProgressTask on AsyncTask's thread pool.
 * That task replaces mRunningApps with MemoryMonitor's result and passes the count, each found app
 * and finally a copy of the list to the registered ScanRunningProcessCallBack. Clients bind
 * through BoostServiceBinder to reach the service, then call getScanningInfo for a copy or
 * cleanAllProcess to kill. cleanAllProcess acts only after a scan has ended successfully, which is
 * tracked by isScanSuccess together with mIsScanning.
 */
package tech.renmeto.battery.junkcleaner;

import android.app.Service;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import tech.renmeto.battery.junkcleaner.memory.CleanProcessInfo;
import tech.renmeto.battery.junkcleaner.memory.MemoryMonitor;
import tech.renmeto.battery.util.LogUtil;

public class BoostService extends Service{

	private static final String TAG = "BoostService";

	/**
	 * The list from the latest scan. It is null until the first scan's background step assigns it,
	 * and it is cleared when a scan starts, after cleanAllProcess and in onDestroy.
	 */
	private List<CleanProcessInfo> mRunningApps;
	
	private BoostServiceBinder mBinder = new BoostServiceBinder();
	
	private boolean mIsScanning = false;
	private boolean isScanSuccess = false;
	private ScanRunningProcessCallBack mScanCallBack;
	
	private ScanRunningProgressTask mScanTask;
	private Object mLock = new Object();
	
	/**
	 * Returns the live service object, so a client bound in the same process can call its methods
	 * directly.
	 */
	public class BoostServiceBinder extends Binder {
		public BoostService  getService() {
			return BoostService.this;
		}
	};
	
	
	public BoostService(){
	}
	
	public void cleanAllProcess() {
		// A second call before a rescan does nothing, because the success flag has already been
		// reset.
		if(!isScanSuccess) {
			return;
		}
		
		isScanSuccess = false;
		
		// The task copies the list in its constructor, so clearing mRunningApps on the next line
		// does not empty what gets killed.
		new CloseRunningProcessTask(mRunningApps,this.getApplicationContext()).execute();
		mRunningApps.clear();
	}
	
	public List<CleanProcessInfo> getScanningInfo() {
		
		// Callers get a copy, so changing it cannot alter mRunningApps; before the first scan it
		// is empty.
		List<CleanProcessInfo> list = new ArrayList<>();
		if(mRunningApps != null )
			list.addAll(mRunningApps);
		
		Log.d(TAG, "getScanningInfo: -------->"+list.size());
		
		return list;
	}
	
	/**
	 * Example: after a successful scan found 3 apps this returns false, and during a scan it also
	 * returns false. After cleanAllProcess it returns true, and after a scan that found nothing it
	 * returns true.
	 */
	public boolean isNeedRescanning() {
		if( isScanFinish() && mRunningApps.size() != 0 ) {
			return false;
		}
		if( isScanning() ) {
			return false;
		}
		return true;
	}
	
	
	public boolean isScanFinish() {
		return isScanSuccess && mRunningApps != null;
	}
	
	public boolean isScanning(){
		return mIsScanning;
	}
	
	@Nullable
	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		Log.d(TAG, "onCreate: ------------>");
	}
	
	@Override
	public void onDestroy() {
		Log.d(TAG, "onDestroy: ");
		super.onDestroy();
		mScanCallBack = null;
		mScanTask = null;
		if( mRunningApps != null) {
			mRunningApps.clear();
		}
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.d(TAG, "onStartCommand: -------->");
		// Each start request asks for a scan, but startScan ignores it while a task is running.
		startScan();
		return super.onStartCommand(intent, flags, startId);
	}
	
	public void setScanCallBack(
			ScanRunningProcessCallBack callBack) {
		mScanCallBack = callBack;
	}
	
	public void setScanning(boolean flag) {
		synchronized (mLock) {
			mIsScanning = flag;
		}
	}
	
	public void startScan() {
		Log.d(TAG, "startScan: "+isScanning());
		// executeOnExecutor runs onPreExecute on this thread before returning, which sets
		// isRunning. A second call right after therefore sees a running task and starts nothing.
		if( mScanTask == null || (mScanTask != null && mScanTask.isRunning() != true)) {
			setScanning(true);
			// This keeps isScanFinish false until the new scan's onPostExecute stores its result.
			isScanSuccess = false;
			mScanTask = new ScanRunningProgressTask();
			// Every scan runs on AsyncTask's shared pool, so no threads pile up.
			mScanTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
	}

	
	/**
	 * 后台扫描手机正在执行的进程
	 *
	 */
	class ScanRunningProgressTask extends AsyncTask<Void, Void, Boolean> {
		
		/**
		 * Collects every app reported through scanApp. It is used as a fallback when the returned
		 * list is empty.
		 */
		private List<CleanProcessInfo> mScanList = new ArrayList<CleanProcessInfo>();

	    private boolean isRunning = false;
	    
		@Override
		protected Boolean doInBackground(Void... params) {
			Log.d(TAG, "doInBackground: scanning ");
			try {

				if ( !isCancelled() ) {
					mRunningApps = MemoryMonitor
							.getRunningProcessList(BoostService.this.getApplicationContext(),
									new MemoryMonitor.ScanApps() {

										@Override
										public void scanApp(
												CleanProcessInfo appInfo) {

											LogUtil.log(
													TAG,
													"doInBackground: scan App->"
															+ appInfo.pkgName);
											mScanList.add(appInfo);
											
											if (mScanCallBack != null) {
												mScanCallBack
														.scanProgressUpdate(appInfo);
											}
										}

										@Override
										public void scanProcessNum(int num) {
											if (mScanCallBack != null) {
												mScanCallBack.scanNum(num);
											}
										}
									});
					// Example: MemoryMonitor returns 0 items but scanApp was called 5 times, so
					// the 5 collected apps become the result.
					if( mRunningApps.size() == 0 && mScanList.size() != 0) {
						mRunningApps.addAll(mScanList);
					}
					Log.d(TAG, "doInBackground: "+mRunningApps.size());
				}else {
					// Returning false here leaves isScanSuccess false after onPostExecute.
					return false;
				}

			} catch (Exception e) {
				// A scan that failed part way is not a success.
				return false;
			}
			return true;
		}

		public boolean isRunning(){
	    	return isRunning;
	    }


		@Override
		protected void onCancelled() {
			super.onCancelled();
			isRunning = false;
		}

		/**
		 * AsyncTask calls this overload on cancel, and its default calls onCancelled(). Only this
		 * one clears the scanning flag, and scanEnd is not sent.
		 */
		@Override
		protected void onCancelled(Boolean result) {
			super.onCancelled(result);
			setScanning(false);
			isRunning = false;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			Log.d(TAG, "onPostExecute: scan memory");
			// The callback receives a copy, so it cannot alter the service's list.
			if (mScanCallBack != null) {
				List<CleanProcessInfo> list = new ArrayList<>();
				if(mRunningApps != null)
					list.addAll(mRunningApps);
				mScanCallBack.scanEnd(list);
			}

			setScanning(false);
			isRunning = false;
			// Success only when doInBackground ran through.
			isScanSuccess = result;
			super.onPostExecute(result);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			Log.d(TAG, "onPreExecute: start scan");
			// Clears leftovers from an earlier run of this task before the background step starts.
			if( mScanList != null ) {
				mScanList.clear();
			}
			isRunning = true;
			if( mRunningApps != null ) {

				Log.d(TAG, "onPreExecute: clean runningApps");
				mRunningApps.clear();
			}
		}
	}
	
	/**
	 * scanNum and scanProgressUpdate arrive while the scan runs. scanEnd arrives once after
	 * onPostExecute, and not on cancel.
	 */
	public interface ScanRunningProcessCallBack {
		void scanNum(int num);
		void scanProgressUpdate(CleanProcessInfo appInfo);
		void scanEnd(List<CleanProcessInfo> list);
	}
}
