package tech.renmeto.battery;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;

/**
 * Launcher screen: shows the logo, app name and description for a moment, then opens the main
 * battery screen and finishes, so back from the main screen leaves the app.
 */
public class SplashActivity extends BaseActivity {
    /** How long the splash stays up, in ms. */
    private static final long SPLASH_DELAY_MS = 1500;

    @BindView(R.id.logo)
    View mLogo;
    @BindView(R.id.app_name)
    View mAppName;
    @BindView(R.id.app_des)
    View mAppDes;

    private final Handler handler = new Handler();

    private final Runnable openMainRunnable = new Runnable() {
        @Override
        public void run() {
            startActivity(new Intent(SplashActivity.this, BatteryActivity.class));
            finish();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        ButterKnife.bind(this);
        handler.postDelayed(openMainRunnable, SPLASH_DELAY_MS);
    }

    /** Leaving early (e.g. back) must not open the main screen afterwards. */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        handler.removeCallbacks(openMainRunnable);
    }
}
