/*
 * Kills, in the background, every package named in a list that is copied at construction. The copy
 * lets the caller clear its own list at once. An empty list makes doInBackground return false, and
 * onPostExecute clears the copy.
 */
package tech.renmeto.battery.junkcleaner;

import android.content.Context;
import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.List;

import tech.renmeto.battery.junkcleaner.memory.CleanProcessInfo;
import tech.renmeto.battery.junkcleaner.memory.MemoryMonitor;

public class CloseRunningProcessTask extends AsyncTask<Void, Void, Boolean> {

	private List<CleanProcessInfo> mKillList = new ArrayList<CleanProcessInfo>();
	private Context mContext ;

	/**
	 * A null or empty list leaves mKillList empty.
	 */
	public CloseRunningProcessTask(List<CleanProcessInfo> killList, Context context) {
		if (killList != null && killList.size() > 0) {
			mKillList.addAll(killList);
		}
		mContext = context;
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		if ( mKillList == null || mKillList.size() == 0) return false;

			// An exception stops the remaining kills and is swallowed, and the result is still
			// true.
			try {
				for ( CleanProcessInfo appInfo :mKillList) {
					MemoryMonitor.killAppProcessesByPackageName(appInfo.pkgName, mContext);
				}
			} catch (Exception e) {
			} 
		return true;
	}

	@Override
	protected void onPostExecute(Boolean result) {
		super.onPostExecute(result);
		if( mKillList != null ) {
			mKillList.clear();
		}
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}
}
