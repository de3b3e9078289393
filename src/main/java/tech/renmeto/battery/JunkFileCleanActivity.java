/*
 * Runs a junk-cleaning screen that goes from scanning, to a result list, to cleaning, to a
 * finished state. When CleanerSettings.shouldCleanJunk is true, onCreate binds BoostService and
 * CacheCleanerService. Their callbacks, relayed through the main-thread handler, and EventBus
 * events add sizes to totalJunkSize and set three done flags. Once all three flags are set,
 * maybeShowResult fades in the result list. Releasing the clean button slides the list out, then
 * kills the scanned processes, clears caches and deletes junk files on a worker thread while a
 * 3-second counter runs down to the result. Otherwise no services are bound: a scripted progress
 * bar plays, then the screen fades straight to a "best state" message.
 */
package tech.renmeto.battery;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import androidx.dynamicanimation.animation.DynamicAnimation;
import androidx.dynamicanimation.animation.SpringAnimation;
import androidx.dynamicanimation.animation.SpringForce;
import android.support.annotation.Nullable;
import android.util.Log;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import tech.renmeto.battery.animation.CleanerSettings;
import tech.renmeto.battery.event.junk.FinishEvent;
import tech.renmeto.battery.event.junk.OtherJunkScanEvent;
import tech.renmeto.battery.event.junk.SysJunkEndEvent;
import tech.renmeto.battery.event.junk.SysJunkScanEvent;
import tech.renmeto.battery.junkcleaner.BoostService;
import tech.renmeto.battery.junkcleaner.CacheCleanerService;
import tech.renmeto.battery.junkcleaner.JunkInfo;
import tech.renmeto.battery.junkcleaner.SizeObject;
import tech.renmeto.battery.junkcleaner.memory.CleanProcessInfo;
import tech.renmeto.battery.junkcleaner.memory.MemoryMonitor;
import tech.renmeto.battery.util.CoolerUtils;
import tech.renmeto.battery.util.PrefsUtil;
import tech.renmeto.battery.view.BatteryCircleProgress;

/**
 * Implements both service callback interfaces so the bound services can report scan results
 * straight to this activity once the connections register it.
 */
public class JunkFileCleanActivity extends BaseActivity implements BoostService.ScanRunningProcessCallBack, CacheCleanerService.OnActionListener {
	@BindView(R.id.junk_cleaner_scan_layout)
	View mScanLayout;
	@BindView(R.id.junk_cleaner_clean_layout)
	View mCleanLayout;
	@BindView(R.id.scan_anim_container)
	View mScanAnimContainer;
	@BindView(R.id.junk_cleaner_circle_ic)
	View mScaningCircleIc;
	@BindView(R.id.junk_cleaner_scan_ic)
	View mScaningSearchIc;
	@BindView(R.id.scan_progress)
	BatteryCircleProgress mScanProgress;
	@BindView(R.id.scanning_file)
	TextView mScanningFile;
	@BindView(R.id.scanning_des)
	View mScanningDes;

	@BindView(R.id.junk_size_unit)      // 扫描总共垃圾文件大小单位
	TextView mJunkSizeUnit;
	@BindView(R.id.junk_size)
	TextView mJunkTotalSize;
	@BindView(R.id.memory_junk_container)
	View mMemoryItem;
	@BindView(R.id.memory_junk)
	TextView mMemoryJunk;
	@BindView(R.id.system_junk_container)
	View mSystemCacheItem;
	@BindView(R.id.system_junk)
	TextView mSystemJunk;
	@BindView(R.id.app_junk_container)
	View mAppItem;
	@BindView(R.id.app_junk)
	TextView mAppJunk;

	@BindView(R.id.junk_clean_wind_ic)
	View mCleanWindAnim;
	@BindView(R.id.clean_progress)
	BatteryCircleProgress mCleanProgress;
	@BindView(R.id.clean_page_junk_size)
	TextView mCleanPageJunkSize;
	@BindView(R.id.clean_page_junk_size_unit)
	TextView mCleanPageJunkSizeUnit;

	@BindView(R.id.junk_cleaner_result_list)
	View mCleanerResultList;
	@BindView(R.id.result_list_junk_size_unit)
	TextView mResultJunkSizeUnit;
	@BindView(R.id.result_list_junk_size)
	TextView mResultJunkTotalSize;

	@BindView(R.id.free_up_memory_result)
	View mFreeUpMemoryResult;
	@BindView(R.id.free_up_memory_size_unit)
	TextView mFreeUpMemorySizeUnit;
	@BindView(R.id.free_up_memory_size)
	TextView mFreeUpMemorySize;

	@BindView(R.id.ic_clean_done)
	ImageView mCleanResultDone;
	@BindView(R.id.ic_clean_des)
	LinearLayout mCleanResultDes;
	@BindView(R.id.tv_result_des)
	TextView mResultDes;

	@BindView(R.id.head_line)
	View mHeadLine;
	@BindView(R.id.bottom_lin)
	View mBottomLine;
	@BindView(R.id.clean_btn)
	View mCleanBtn;


	/**
	 * Spins the wind icon forever during cleaning. animateCleanToResult or onDestroy must end it.
	 */
	private ObjectAnimator windAnimator;
	/**
	 * Distance in pixels that result items slide in from the left or out to the right.
	 */
	private int screenWidth;

	/**
	 * Spinning circle and orbiting search icon of the scan screen. They run until
	 * cancelScanAnimations.
	 */
	private ObjectAnimator circleAnimator;
	private ObjectAnimator searchAnimator;

	private Handler handler;

	/**
	 * Each of these three flags is set by its own scan's end signal, and maybeShowResult needs all
	 * three.
	 */
	private boolean memoryScanDone;
	private boolean systemScanDone;
	private boolean otherScanDone;
	private boolean progressDone;
	/**
	 * Converts the 6 dp and 12 dp offsets of the search-icon orbit into pixels.
	 */
	private float density;

	/**
	 * Reused buffers filled by getLocationOnScreen in computeResultTranslations.
	 */
	private int[] iconLocation = new int[2];
	private int[] desLocation = new int[2];
	/**
	 * Final scale of the done icon (48%) and of the result text (80%) after the result move.
	 */
	private float iconScale = 0.48f;
	private float desScale = 0.8f;
	/**
	 * Offsets filled by computeResultTranslations; createResultMoveAnimator reads them, so they
	 * must be computed first.
	 */
	private float resultIconTranslateX;
	private float resultIconTranslateY;
	private float resultDesTranslateX;
	private float resultDesTranslateY;
	/**
	 * Both result fades check this flag before moving the icon and text. While it is false, they
	 * stay where the layout put them.
	 */
	private boolean showResult;

	private BoostService boostService;
	private CacheCleanerService cacheCleanerService;

	/**
	 * On connect, registers this activity as the process-scan callback and starts the scan. On
	 * disconnect, clears the callback before dropping the reference.
	 */
	private ServiceConnection boostConnection = new ServiceConnection() {

		@Override
		public void onServiceDisconnected(ComponentName name) {
			boostService.setScanCallBack(null);
			boostService = null;

		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			boostService = ((BoostService.BoostServiceBinder) service).getService();
			boostService.setScanCallBack(JunkFileCleanActivity.this);
			boostService.startScan();
		}
	};

	/**
	 * The reference set here is what clearCache later calls cleanCache on.
	 */
	private ServiceConnection cleanerConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			cacheCleanerService = ((CacheCleanerService.CleanerServiceBinder) service).getService();
			cacheCleanerService.setOnActionListener(JunkFileCleanActivity.this);
			cacheCleanerService.startScan();
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			cacheCleanerService.setOnActionListener(null);
			cacheCleanerService = null;
		}
	};
	/**
	 * Set when the button is released or the touch is cancelled, and consumed by the spring end
	 * listener. Cleaning therefore starts only after the release bounce settles.
	 */
	private boolean cleanRequested;
	/**
	 * Chosen once in onCreate. It selects the real scan or the scripted one, the result text's end
	 * Y, and whether onDestroy unbinds.
	 */
	private boolean hasFlag;

	/**
	 * Application junk list from the last FinishEvent. The worker thread deletes these files.
	 */
	private List<JunkInfo> junkInfos = new ArrayList<>();

	@OnClick(R.id.back)
	public void onBcakBtnClicked() {
		onBackPressed();
	}

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_junk_file_clean);
		ButterKnife.bind(this);
		// Decides the whole flow of the screen; see the two branches below.
		hasFlag = CleanerSettings.shouldCleanJunk(getApplicationContext());

		// Created on the main thread before binding, so service callbacks that post through it
		// always find it set.
		handler = new WeakHandler(this);
		density = getResources().getDisplayMetrics().density;
		screenWidth = getResources().getDisplayMetrics().widthPixels;

		totalJunkSize = 0;

		// Real scan: the scan animations keep running until the result list replaces the scan
		// layout.
		if (hasFlag) {
			Intent cleanerIntent = new Intent(this, CacheCleanerService.class);
			bindService(cleanerIntent, cleanerConnection, BIND_AUTO_CREATE);

			Intent intent = new Intent(this, BoostService.class);
			bindService(intent, boostConnection, BIND_AUTO_CREATE);

			startScanAnimations();
		} else {

			// Nothing is measured on this path, so the size and file-name views are hidden and the
			// result text shows a fixed message.
			mJunkTotalSize.setVisibility(View.GONE);
			mJunkSizeUnit.setVisibility(View.GONE);
			mScanningFile.setVisibility(View.GONE);

			mResultDes.setTextColor(getResources().getColor(R.color.text_white));
			mResultDes.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
			mResultDes.setText(R.string.reach_best_state);

			mFreeUpMemorySize.setVisibility(View.GONE);
			mFreeUpMemorySizeUnit.setVisibility(View.GONE);

			startScanAnimations();

			// The scripted progress starts 1 s later through TIME_FOR_SCAN_ANIM.
			scheduleScanAnim();
		}

		// The 0.5 final position is only initial; every touch overwrites it with 0.9 or 1.0.
		final SpringAnimation scaleXSpring = new SpringAnimation(mCleanBtn, DynamicAnimation.SCALE_X, 0.5f);
		final SpringAnimation scaleYSpring = new SpringAnimation(mCleanBtn, DynamicAnimation.SCALE_Y, 0.5f);
		mCleanBtn.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						// Returning false here ignores a new press while the previous bounce is
						// still running.
						if (scaleXSpring.isRunning()) {
							return false;
						}
						scaleXSpring.getSpring().setStiffness(SpringForce.STIFFNESS_LOW);
						scaleXSpring.getSpring().setDampingRatio(SpringForce.DAMPING_RATIO_MEDIUM_BOUNCY);
						scaleXSpring.getSpring().setFinalPosition(0.9f);

						scaleYSpring.getSpring().setStiffness(SpringForce.STIFFNESS_LOW);
						scaleYSpring.getSpring().setDampingRatio(SpringForce.DAMPING_RATIO_MEDIUM_BOUNCY);
						scaleYSpring.getSpring().setFinalPosition(0.9f);
						break;
					// Both a real release and a cancelled touch request cleaning, and both spring
					// the button back to full size.
					case MotionEvent.ACTION_UP:
					case MotionEvent.ACTION_CANCEL:
						cleanRequested = true;

						scaleXSpring.getSpring().setFinalPosition(1.0f);

						scaleYSpring.getSpring().setFinalPosition(1.0f);
						break;
					// Moves are consumed without restarting the springs.
					case MotionEvent.ACTION_MOVE:
						return true;
					default:
						return false;
				}

				// start() picks up the new final positions set just above.
				scaleXSpring.start();
				scaleYSpring.start();
				return true;
			}

		});

		// Only the Y spring's end is observed. Ending the press-down bounce does nothing because
		// cleanRequested is still false then.
		scaleYSpring.addEndListener(new DynamicAnimation.OnAnimationEndListener() {
			@Override
			public void onAnimationEnd(DynamicAnimation animation, boolean canceled, float value, float velocity) {
				if (cleanRequested) {
					cleanRequested = false;
					startCleanJunk();
				}
			}
		});
	}

	/**
	 * Running sum of memory-progress messages and of the system and other junk scan events. It is
	 * shown in the header, the list, the clean counter and the result.
	 */
	private long totalJunkSize = 0;

	/**
	 * Drops every message once the referenced activity is gone. Otherwise it dispatches on the
	 * message codes the activity posts.
	 */
	private class WeakHandler extends Handler {

		private WeakReference<JunkFileCleanActivity> activityRef;

		public WeakHandler(JunkFileCleanActivity activity) {
			activityRef = new WeakReference<>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			if (activityRef.get() == null) {
				return;
			}
			switch (msg.what) {
				case 4114: // memory scan progress
					// scanProgressUpdate boxes the process's memory as a Long in msg.obj.
					long processMemory = (long) msg.obj;
					totalJunkSize += processMemory;

					SizeObject sizeObject = CoolerUtils.formatSize(JunkFileCleanActivity.this, totalJunkSize);
					mJunkTotalSize.setText(sizeObject.size + "");
					mJunkSizeUnit.setText(sizeObject.suffix + "");
					break;
				case 4115: // memory scan end
					// Fills only the memory row and leaves totalJunkSize alone, because each
					// process was already added by a progress message. For example, two processes
					// of 30 MB and 20 MB add 50 MB through two progress messages, and this message
					// then carries 50 MB for the row.
					long memoryJunkSize = (long) msg.obj;
					SizeObject memorySizeObject = CoolerUtils.formatSize(JunkFileCleanActivity.this, memoryJunkSize);
					mMemoryJunk.setText(memorySizeObject.size + " " + memorySizeObject.suffix);
					memoryScanDone = true;

					maybeShowResult();
					break;
				case 4118:
					break;
				case TIME_FOR_SCAN_ANIM:
					animateScanProgress();
					break;
				// Posted when the clean counter ends on the real path, or when the scripted
				// progress ends on the other path.
				case 4121: // cleaning finished, show result
					if (hasFlag) {
						animateCleanToResult();
					} else {
						fadeScanToResult();
					}
					break;
				case 4120: // all scans done, show result list
					showResultList();
					break;
			}
		}
	}

	/**
	 * Used when nothing is scanned: the scan layout fades out over 200 ms, then the result fades
	 * in over 200 ms. The scan animators are cancelled only after the result is fully visible.
	 */
	private void fadeScanToResult() {
		ObjectAnimator scaningToCleanedAnimator = ObjectAnimator.ofPropertyValuesHolder(mScanLayout,
				PropertyValuesHolder.ofFloat(View.ALPHA, 1, 0)).setDuration(200);

		ObjectAnimator cleanedToResultAnimator = ObjectAnimator.ofFloat(mFreeUpMemoryResult, View.ALPHA, 0, 1);
		cleanedToResultAnimator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationStart(Animator animation) {
				super.onAnimationStart(animation);
				// Alpha is zeroed before the view becomes visible so it does not flash at full
				// opacity.
				mFreeUpMemoryResult.setAlpha(0);
				mFreeUpMemoryResult.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				super.onAnimationEnd(animation);
				cancelScanAnimations();

				if (showResult) {
					computeResultTranslations();
					Animator resultAnimator = createResultMoveAnimator();
					resultAnimator.start();
				}
			}
		});
		cleanedToResultAnimator.setDuration(200);

		final AnimatorSet set = new AnimatorSet();
		set.playSequentially(scaningToCleanedAnimator, cleanedToResultAnimator);
		set.start();
	}

	/**
	 * Moves a view from one screen width to the left back to its place while fading it in. The
	 * optional delay staggers the items.
	 */
	private void slideInItem(View view, long delay) {
		ObjectAnimator slideAnimator = ObjectAnimator.ofPropertyValuesHolder(view,
			PropertyValuesHolder.ofFloat(View.TRANSLATION_X, -screenWidth, 0),
			PropertyValuesHolder.ofFloat(View.ALPHA, 0, 1));
		slideAnimator.setDuration(300);
		slideAnimator.setInterpolator(new LinearInterpolator());
		slideAnimator.setStartDelay(delay);
		slideAnimator.start();
	}

	/**
	 * Runs on the worker thread started by startCleanJunk.
	 */
	private void cleanJunk(ArrayList<JunkInfo> values) {
		CoolerUtils.deleteJunkFiles(values, null);
	}

	/**
	 * Slides an item right off the screen while fading it out. Only the item given a 200 ms delay,
	 * the last one in startCleanJunk, opens the clean layout when it ends, so the layout appears
	 * once and only after all three items have left.
	 */
	private void slideOutItem(View item, long delay) {
		ObjectAnimator slideAnimator = ObjectAnimator.ofPropertyValuesHolder(item,
			PropertyValuesHolder.ofFloat(View.TRANSLATION_X, 0, screenWidth),
			PropertyValuesHolder.ofFloat(View.ALPHA, 1, 0));
		slideAnimator.setDuration(300);
		slideAnimator.setInterpolator(new LinearInterpolator());
		if (delay == 200) {
			slideAnimator.addListener(new AnimatorListenerAdapter() {
				@Override
				public void onAnimationEnd(Animator animation) {
					super.onAnimationEnd(animation);
					showCleanLayout();
				}
			});
		}
		slideAnimator.setStartDelay(delay);
		slideAnimator.start();

	}

	/**
	 * Shows the total as freed space, then shrinks the clean layout to nothing over 400 ms and
	 * fades the result in over 200 ms. The wind spin is stopped when the shrink ends.
	 */
	private void animateCleanToResult() {
		SizeObject sizeObject = CoolerUtils.formatSize(this, totalJunkSize);
		mFreeUpMemorySize.setText(sizeObject.size + "");
		mFreeUpMemorySizeUnit.setText(sizeObject.suffix + "");

		ObjectAnimator cleanToIndicatorAnimator = ObjectAnimator.ofPropertyValuesHolder(mCleanLayout,
			PropertyValuesHolder.ofFloat(View.SCALE_X, 1, 0),
			PropertyValuesHolder.ofFloat(View.SCALE_Y, 1, 0));
		cleanToIndicatorAnimator.setDuration(400);
		cleanToIndicatorAnimator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				super.onAnimationEnd(animation);

				if (windAnimator != null && windAnimator.isRunning()) {
					windAnimator.end();
				}
			}
		});

		ObjectAnimator freezeToResultAnimator = ObjectAnimator.ofFloat(mFreeUpMemoryResult, View.ALPHA, 0, 1);
		freezeToResultAnimator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationStart(Animator animation) {
				super.onAnimationStart(animation);
				mFreeUpMemoryResult.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				super.onAnimationEnd(animation);
				if (showResult) {
					computeResultTranslations();
					Animator resultAnimator = createResultMoveAnimator();
					resultAnimator.start();
				}
			}
		});
		freezeToResultAnimator.setDuration(200);

		final AnimatorSet set = new AnimatorSet();
		set.playSequentially(cleanToIndicatorAnimator, freezeToResultAnimator);
		set.start();
	}

	// 计算结果图标和文案移动到目标位置所需的位移
	private void computeResultTranslations() {
		mCleanResultDone.getLocationOnScreen(iconLocation);
		mCleanResultDes.getLocationOnScreen(desLocation);

		// The target position minus the scale inset minus the current screen position. Scaling
		// about the centre moves the left edge inward, so the inset is removed. For example, a 100
		// px wide icon has a 26 px inset; with a target of 40 px and a current x of 200 px, the
		// offset is 40 - 26 - 200 = -186.
		resultIconTranslateX = getResources().getDimension(R.dimen.optimize_image_end_x)
			- mCleanResultDone.getMeasuredWidth() * getIconScaleInset() - iconLocation[0];
		resultIconTranslateY = getResources().getDimension(R.dimen.optimize_image_end_y)
			- mCleanResultDone.getMeasuredHeight() * getIconScaleInset() - iconLocation[1];
		resultDesTranslateX = getResources().getDimension(R.dimen.tv_end_x)
			- mCleanResultDes.getMeasuredWidth() * getDesScaleInset() - desLocation[0];

		float endY;
		int startY;
		// Both paths start from the same screen Y; only the end dimension differs.
		if (hasFlag) {
			endY = getResources().getDimension(R.dimen.optimize_done_tv_end_y)
				- mCleanResultDes.getMeasuredHeight() * getDesScaleInset();
			startY = desLocation[1];
		} else {
			endY = getResources().getDimension(R.dimen.optimize_done_tv_end_y_two)
				- mCleanResultDes.getMeasuredHeight() * getDesScaleInset();
			startY = desLocation[1];
		}
		resultDesTranslateY = endY - startY;
	}

	/**
	 * (1 - 0.48) / 2 = 0.26 of the icon's size is lost on each side at the final scale.
	 */
	private float getIconScaleInset() {
		return (1 - iconScale) / 2;
	}

	/**
	 * (1 - 0.8) / 2 = 0.1 of the text block's size is lost on each side.
	 */
	private float getDesScaleInset() {
		return (1 - desScale) / 2;
	}

	/**
	 * Moves and shrinks both views linearly with the interpolated fraction over 500 ms. At
	 * fraction 0.5 the icon is at half its offset with scale 1 - 0.52 * 0.5 = 0.74. It is returned
	 * wrapped in a one-item AnimatorSet.
	 */
	private Animator createResultMoveAnimator() {
		ValueAnimator resultAnimator = ValueAnimator.ofFloat(0, 1);
		resultAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				float fractionValue = animation.getAnimatedFraction();

				mCleanResultDone.setTranslationX(resultIconTranslateX * fractionValue);
				mCleanResultDone.setTranslationY(resultIconTranslateY * fractionValue);
				mCleanResultDone.setScaleX(1 - (1 - iconScale) * fractionValue);
				mCleanResultDone.setScaleY(1 - (1 - iconScale) * fractionValue);

				mCleanResultDes.setTranslationX(resultDesTranslateX * fractionValue);
				mCleanResultDes.setTranslationY(resultDesTranslateY * fractionValue);
				mCleanResultDes.setScaleX(1 - (1 - desScale) * fractionValue);
				mCleanResultDes.setScaleY(1 - (1 - desScale) * fractionValue);
			}
		});

		resultAnimator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationStart(Animator animation) {
				super.onAnimationStart(animation);
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				super.onAnimationEnd(animation);

			}
		});
		resultAnimator.setDuration(500);
		resultAnimator.setInterpolator(new AccelerateDecelerateInterpolator());

		final AnimatorSet set = new AnimatorSet();
		set.play(resultAnimator);
		return set;
	}

	// 系统缓存，内存，应用缓存扫描完成则显示结果
	private void maybeShowResult() {
		// The order of completion does not matter: whichever handler sets the last flag posts 4120
		// after 200 ms.
		if (otherScanDone && memoryScanDone && systemScanDone) {
			handler.sendEmptyMessageDelayed(4120, 200);
		}
	}

	/**
	 * Writes the total, then parks the three items one screen width to the left so they stay
	 * hidden until their own slide starts. The scan layout fades out while the list fades in, and
	 * the items slide in only after the list is opaque.
	 */
	private void showResultList() {
		SizeObject sizeObject = CoolerUtils.formatSize(this, totalJunkSize);
		mResultJunkTotalSize.setText(sizeObject.size + "");
		mResultJunkSizeUnit.setText(sizeObject.suffix + "");

		mMemoryItem.setTranslationX(-screenWidth);
		mSystemCacheItem.setTranslationX(-screenWidth);
		mAppItem.setTranslationX(-screenWidth);

		ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(mScanLayout,
			PropertyValuesHolder.ofFloat(View.ALPHA, 1, 0));
		animator.setDuration(200);
		animator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				super.onAnimationEnd(animation);
				cancelScanAnimations();

				mScanLayout.setVisibility(View.GONE);
			}
		});
		animator.start();
		ObjectAnimator cleanedToResultAnimator = ObjectAnimator.ofFloat(mCleanerResultList, View.ALPHA, 0, 1);
		cleanedToResultAnimator.setDuration(200);
		cleanedToResultAnimator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				super.onAnimationEnd(animation);
				slideInItems();
			}

			@Override
			public void onAnimationStart(Animator animation) {
				super.onAnimationStart(animation);
				mCleanerResultList.setAlpha(0);
				mCleanerResultList.setVisibility(View.VISIBLE);
			}
		});
		cleanedToResultAnimator.start();
	}

	private void slideInItems() {
		// Staggered 100 ms apart, so the last item starts at 200 ms and finishes 500 ms after the
		// list appears.
		slideInItem(mMemoryItem, 0);
		slideInItem(mSystemCacheItem, 100);
		slideInItem(mAppItem, 200);
	}

	/**
	 * Writes the total before the layout grows from zero scale over 400 ms. The counter starts
	 * only when it is fully grown.
	 */
	private void showCleanLayout() {
		SizeObject sizeObject = CoolerUtils.formatSize(this, totalJunkSize);
		mCleanPageJunkSize.setText(sizeObject.size + "");
		mCleanPageJunkSizeUnit.setText(sizeObject.suffix + "");

		ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(mCleanLayout,
			PropertyValuesHolder.ofFloat(View.SCALE_X, 0, 1),
			PropertyValuesHolder.ofFloat(View.SCALE_Y, 0, 1));
		animator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationStart(Animator animation) {
				super.onAnimationStart(animation);
				mCleanLayout.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				super.onAnimationEnd(animation);
				startCleaning();
			}
		});
		animator.setDuration(400);
		animator.start();
	}

	/**
	 * The wind icon turns once every 1.2 s until it is ended. The counter runs from totalJunkSize
	 * down to 0 over 3 s, independent of the worker thread. With 200 MB, at half time it shows 100
	 * MB and progress 50.
	 */
	private void startCleaning() {
		windAnimator = ObjectAnimator.ofFloat(mCleanWindAnim, View.ROTATION, 0, 360);
		windAnimator.setDuration(1200);
		windAnimator.setInterpolator(new LinearInterpolator());
		windAnimator.setRepeatMode(ValueAnimator.RESTART);
		windAnimator.setRepeatCount(ValueAnimator.INFINITE);
		windAnimator.start();

		// The long total becomes a float, so getAnimatedValue yields a Float that is cut back to a
		// long for formatting.
		ValueAnimator valueAnimator = ObjectAnimator.ofFloat(totalJunkSize, 0);
		valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				Float remainingSize = (Float) animation.getAnimatedValue();
				float progress = animation.getAnimatedFraction();
				SizeObject sizeObject = CoolerUtils.formatSize(JunkFileCleanActivity.this, remainingSize.longValue());
				mCleanPageJunkSize.setText(sizeObject.size + "");
				mCleanPageJunkSizeUnit.setText(sizeObject.suffix + "");

				mCleanProgress.setProgress(progress * 100);
			}
		});
		valueAnimator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				super.onAnimationEnd(animation);
				handler.sendEmptyMessageDelayed(4121, 100);
			}
		});
		valueAnimator.setDuration(3000);
		valueAnimator.start();
	}

	/**
	 * Keyframes 0, 8, 20, 36, 56 and 100 are spaced evenly over the interpolated fraction of 4 s,
	 * so fraction 0.4 shows 20 and 0.7 falls halfway between 36 and 56, at 46.
	 */
	private void animateScanProgress() {
		ValueAnimator progressAnimator = ObjectAnimator.ofFloat(new float[]{0,8,20,36,56,100});
		progressAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				float value = (float) animation.getAnimatedValue();
				mScanProgress.setProgress(value);
			}
		});
		progressAnimator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				super.onAnimationEnd(animation);
				progressDone = true;
				// With a real scan the result waits for the three scan flags; otherwise the
				// finished state is posted directly.
				if (hasFlag) {
					maybeShowResult();
				} else {
					handler.sendEmptyMessageDelayed(4121, 100);
				}
			}
		});
		progressAnimator.setDuration(4000);
		progressAnimator.start();
	}

	// 执行垃圾清理
	private void startCleanJunk() {
		// The three items leave 100 ms apart. The last one's end opens the clean layout, see
		// slideOutItem.
		slideOutItem(mMemoryItem, 0);
		slideOutItem(mSystemCacheItem, 100);
		slideOutItem(mAppItem, 200);

		// The header fades out while the bottom line drops by its own height, over the same 300 ms
		// as the item slides.
		ObjectAnimator.ofFloat(mHeadLine, View.ALPHA, 1, 0).setDuration(300).start();

		ObjectAnimator lowerAnimator = ObjectAnimator.ofFloat(mBottomLine, View.TRANSLATION_Y, 0, mBottomLine.getHeight());
		lowerAnimator.setDuration(300);
		lowerAnimator.start();

		// Off the main thread: kills each scanned process's package, clears caches, then deletes
		// the junk files, in that order. It reads the lists that the scan callbacks filled.
		new Thread(new Runnable() {
			@Override
			public void run() {
				if (processInfos != null && processInfos.size() > 0) {
					for (CleanProcessInfo info : processInfos) {
						MemoryMonitor.killAppProcessesByPackageName(info.pkgName, JunkFileCleanActivity.this.getApplicationContext());
					}
				}

				clearCache();

				// The cast holds because junkInfos was created as an ArrayList.
				cleanJunk((ArrayList<JunkInfo>) junkInfos);
			}
		}).start();

		// Recorded right away on the main thread, before the worker thread has finished.
		PrefsUtil.setLastCleanTime(getApplicationContext(), System.currentTimeMillis());
	}

	/**
	 * Needs cacheCleanerService set by cleanerConnection. It runs on the worker thread.
	 */
	private void clearCache() {
		CoolerUtils.clearCache(null, getApplicationContext());
		cacheCleanerService.cleanCache();
	}

	/**
	 * Message code of the delayed start of the scripted scan progress.
	 */
	private static final int TIME_FOR_SCAN_ANIM = 4119;

	private void scheduleScanAnim() {
		Message message = handler.obtainMessage(TIME_FOR_SCAN_ANIM);
		handler.sendMessageDelayed(message, 1000);
	}

	/**
	 * The circle turns once per second. The search icon traces a 6 dp-radius circle centred 6 dp
	 * to its right, through nine points 45 degrees apart, once per second. At density 2 its second
	 * point is 6 * (1 - cos 45°) * 2 ≈ 3.5 px right and 6 * sin 45° * 2 ≈ 8.5 px up.
	 */
	private void startScanAnimations() {
		circleAnimator = ObjectAnimator.ofPropertyValuesHolder(mScaningCircleIc,
				PropertyValuesHolder.ofFloat(View.ROTATION, 0, 360));
		circleAnimator.setDuration(1000);
		circleAnimator.setRepeatCount(ValueAnimator.INFINITE);
		circleAnimator.setRepeatMode(ValueAnimator.RESTART);
		circleAnimator.setInterpolator(new LinearInterpolator());
		circleAnimator.start();

		searchAnimator = ObjectAnimator.ofPropertyValuesHolder(mScaningSearchIc,
				PropertyValuesHolder.ofFloat(View.TRANSLATION_X, 0, (float) (6 * (1.0 - Math.cos(Math.PI / 4)) * density), 6 * density,
						(float) (6 * density * (1 + Math.cos(Math.PI / 4))), 12 * density, (float) (6 * density * (1 + Math.cos(Math.PI / 4))), 6 * density, (float) ((1.0 - Math.cos(Math.PI / 4)) * 6 * density), 0),
				PropertyValuesHolder.ofFloat(View.TRANSLATION_Y, 0, (float) (-6 * (Math.sin(Math.PI / 4)) * density),
						-6 * density, (float) (-6 * (Math.sin(Math.PI / 4)) * density), 0, (float) (6 * (Math.sin(Math.PI / 4)) * density), 6 * density, (float) (6 * (Math.sin(Math.PI / 4)) * density), 0));
		searchAnimator.setInterpolator(new LinearInterpolator());
		searchAnimator.setDuration(1000);
		searchAnimator.setRepeatMode(ValueAnimator.RESTART);
		searchAnimator.setRepeatCount(ValueAnimator.INFINITE);
		searchAnimator.start();
	}

	/**
	 * Can be called more than once. An animator that is missing or already stopped is skipped.
	 */
	private void cancelScanAnimations() {
		if (circleAnimator != null && circleAnimator.isRunning()) {
			circleAnimator.cancel();
		}

		if (searchAnimator != null && searchAnimator.isRunning()) {
			searchAnimator.cancel();
		}
	}

	/**
	 * Pending messages are removed so delayed 4120 or 4121 messages cannot reach views after
	 * destruction. The services are unbound only when hasFlag caused them to be bound.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();

		if (handler != null) {
			handler.removeCallbacksAndMessages(null);
		}

		if (windAnimator != null && windAnimator.isRunning()) {
			windAnimator.end();
		}

		cancelScanAnimations();

		if (hasFlag) {
			unbindService(boostConnection);
			unbindService(cleanerConnection);
		}
	}

	@Override
	public void scanNum(int num) {

	}
	/**
	 * Latest process list from scanEnd. The worker thread kills these packages.
	 */
	private List<CleanProcessInfo> processInfos = new ArrayList<>();

	@Override
	public void scanEnd(List<CleanProcessInfo> processInfos) {
		long memorySize = 0;
		for (CleanProcessInfo info : processInfos) {
			memorySize += info.memory;
		}

		this.processInfos.clear();
		this.processInfos.addAll(processInfos);
		Message msg = handler.obtainMessage(4115);
		msg.obj = memorySize;
		msg.sendToTarget();
	}

	/**
	 * Running sum of the memory reported through scanProgressUpdate.
	 */
	private long scannedMemory = 0;

	@Override
	public void scanProgressUpdate(CleanProcessInfo info) {
		Message msg = handler.obtainMessage(4114);
		msg.obj = info.memory;
		scannedMemory += info.memory;
		handler.sendMessageDelayed(msg, 50);
	}

	/**
	 * Cache scan results arrive through the EventBus subscribers below instead.
	 */
	@Override
	public void onOverallCacheScanProgressUpdate(JunkInfo info, int progress) {

	}

	@Override
	public void onOverallCacheScanComplete() {
	}

	/**
	 * Ends the system junk scan: fills its row, forces the ring to 100, clears the file name and
	 * sets its flag.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onReceiceSysJunkEndEvent(SysJunkEndEvent event) {
		SizeObject sizeObject = CoolerUtils.formatSize(this, event.totalSize);
		mSystemJunk.setText(sizeObject.size + " " + sizeObject.suffix);
		mScanProgress.setProgress(100);
		mScanningFile.setText("");

		systemScanDone = true;

		maybeShowResult();
	}

	/**
	 * Adds each other-junk item to the running total only; the row is filled by FinishEvent.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onReceiveOtherJunkScaningEvent(OtherJunkScanEvent event) {
		totalJunkSize += event.junkInfo.mSize;

		SizeObject sizeObject = CoolerUtils.formatSize(this, totalJunkSize);
		mJunkTotalSize.setText(sizeObject.size + "");
		mJunkSizeUnit.setText(sizeObject.suffix + "");
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onReceiveSysJunkScanningEvent(SysJunkScanEvent event) {
		Log.d("JunkFileCleanActivity", "scaning system cache progress-->" + event.progress);
		// Events without an item only log their progress, and the ring is not updated for them.
		if (event.junkInfo == null) {
			return;
		}

		totalJunkSize += event.junkInfo.mSize;

		SizeObject sizeObject = CoolerUtils.formatSize(this, totalJunkSize);
		mJunkTotalSize.setText(sizeObject.size + "");
		mJunkSizeUnit.setText(sizeObject.suffix + "");

		mScanningFile.setText(event.junkInfo.name + "");
		mScanProgress.setProgress(event.progress);
	}

	/**
	 * Fills the app junk row, sets its flag and keeps the event's list for deletion, replacing any
	 * earlier list.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onReceiveOtherJunkScanEndEvent(FinishEvent event) {
		SizeObject sizeObject = CoolerUtils.formatSize(this, event.totalSize);
		mAppJunk.setText(sizeObject.size + " " + sizeObject.suffix);
		otherScanDone = true;

		junkInfos.clear();
		junkInfos.addAll(event.junkInfos);

		maybeShowResult();
	}
}
