package com.lantarex.android.scccommon.session;

import com.lantarex.android.common.environment.EnvironmentWatcher;
import com.lantarex.android.common.environment.FlagEnvironmentState;
import com.lantarex.android.common.environment.StringEnvironmentState;
import com.lantarex.android.protocol.EnvironmentCache;
import com.lantarex.android.protocol.ProtocolConstants.EnvironmentKey;
import com.lantarex.android.signal.Owner;
import com.lantarex.android.sortedmap.ByteString;

/**
 * Keeps the exit URL and VP9 flag in step with environment changes. Every other key is ignored.
 */
public class SessionConfig extends EnvironmentWatcher {
    public StringEnvironmentState exitUrlSetting;
    public FlagEnvironmentState vp9Setting;

    public SessionConfig(EnvironmentCache environment, Owner w) {
        super(environment, w);
        exitUrlSetting = new StringEnvironmentState();
        vp9Setting = new FlagEnvironmentState();
    }

    @Override
    protected void onValueChanged(EnvironmentKey envKey, String value) {
        if (envKey == EnvironmentKey.ENV_EXIT_URL) {
            exitUrlSetting.setValue(value);
        } else if (envKey == EnvironmentKey.ENV_CAP_NSTV_VP9) {
            vp9Setting.setValue(value);
        }
    }

    @Override
    protected void onValueChangedWithStatus(EnvironmentKey envKey, String msg, ByteString pref) {
    }
}
