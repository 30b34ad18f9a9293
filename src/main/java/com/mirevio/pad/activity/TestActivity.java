/*
 * Debug screen with three toggles that switch the API server, the debug flag and the push flag
 * held in AppConstants for the running process, storing each choice in preferences under TAG_U,
 * TAG_D and TAG_P. Each listener flips its own field and writes it back to the button, so field
 * and button stay in step.
 */
package com.mirevio.pad.activity;

import android.os.Bundle;
import android.widget.CompoundButton;
import android.widget.ToggleButton;

import com.mirevio.pad.R;
import com.mirevio.pad.global.AppConstants;
import com.mirevio.pad.util.PreferenceUtil;

public class TestActivity extends BaseActivity {

    private ToggleButton apiToggle;
    private ToggleButton debugToggle;
    private ToggleButton pushToggle;
    @SuppressWarnings("unused")
    private ToggleButton spareToggle;

    /**
     * Starting states: the API toggle follows the current BASE_URL, and the other two mirror the
     * current AppConstants flags.
     */
    private boolean isTestServer = (AppConstants.ApiEndpoints.BASE_URL == "http://apitest.videoservice.example");
    private boolean isDebugEnabled = AppConstants.TAG_D_ENABLED;
    private boolean isPushEnabled = AppConstants.TAG_P_ENABLED;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_test);

        apiToggle = (ToggleButton) findViewById(R.id.tB1);
        debugToggle = (ToggleButton) findViewById(R.id.tB2);
        pushToggle = (ToggleButton) findViewById(R.id.tB3);

        apiToggle.setChecked(isTestServer);
        debugToggle.setChecked(isDebugEnabled);
        pushToggle.setChecked(isPushEnabled);

        apiToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Flips the field instead of reading isChecked; since field and button start
                // equal, setChecked below matches the button's current state, and CompoundButton
                // notifies only on a change, so this listener does not fire again.
                isTestServer = !isTestServer;
                // Changes the static API base and the login pages for the running process and saves
                // the choice under TAG_U.
                AppConstants.ApiEndpoints.setBaseUrl(isTestServer ? "http://apitest.videoservice.example"
                        : "http://pad.api.videoservice.example");
                PreferenceUtil.putBoolean("TAG_U", isTestServer);
                apiToggle.setChecked(isTestServer);
            }
        });

        debugToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                isDebugEnabled = !isDebugEnabled;
                // Takes effect at once for code reading the static flag, while the saved TAG_D
                // value keeps the choice in preferences.
                AppConstants.TAG_D_ENABLED = isDebugEnabled;
                PreferenceUtil.putBoolean("TAG_D", isDebugEnabled);
                debugToggle.setChecked(isDebugEnabled);
            }
        });

        pushToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                isPushEnabled = !isPushEnabled;
                AppConstants.TAG_P_ENABLED = isPushEnabled;
                PreferenceUtil.putBoolean("TAG_P", isPushEnabled);
                pushToggle.setChecked(isPushEnabled);
            }
        });

    }
}
