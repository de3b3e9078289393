/*
 * Shows the about screen: the version line is filled from DeviceInfo.getVersion() through the
 * about_version format string, and the back control acts like the system back key.
 */
package tech.renmeto.battery;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import tech.renmeto.battery.util.DeviceInfo;

/**
 * Shows the app's name and version; opened from the settings screen's about row. Back closes it.
 */
public class AboutActivity extends BaseActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_layout);
        TextView version = (TextView) findViewById(R.id.app_version);
        // The version string is passed as the format argument of about_version, so that resource
        // must hold a placeholder for it.
        version.setText(getString(R.string.about_version, DeviceInfo.getVersion()));
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }
}
