package com.lantarex.android.common.environment;

import com.lantarex.android.protocol.EnvironmentCache;
import com.lantarex.android.protocol.ProtocolConstants.EnvironmentKey;
import com.lantarex.android.sortedmap.ByteString;
import com.lantarex.android.sortedmap.Logger;
import com.lantarex.android.signal.Owner;
import com.lantarex.android.signal.TwoArgSlot;

import java.util.EnumSet;

public abstract class EnvironmentWatcher {
    private EnvironmentCache environment;

    public EnvironmentWatcher(EnvironmentCache environment, Owner owner) {
        this.environment = environment;
        environment.environmentEvents.connect(owner, new TwoArgSlot<EnumSet<EnvironmentKey>, ByteString>() {
            public void call(EnumSet<EnvironmentKey> keys, ByteString status) {
                for (EnvironmentKey key : keys) {
                    String value = EnvironmentWatcher.this.environment.getVariable(key, "", status);
                    if (status.size() != 0) {
                        Logger.debug(this, "Environment value changed: " + key.name() + " = " + value + " [" + status + "]");
                        EnvironmentWatcher.this.onValueChangedWithStatus(key, value, status);
                    } else {
                        Logger.debug(this, "Environment value changed: " + key.name() + " = " + value);
                        EnvironmentWatcher.this.onValueChanged(key, value);
                    }
                }
            }
        });
    }

    protected abstract void onValueChanged(EnvironmentKey key, String value);

    protected abstract void onValueChangedWithStatus(EnvironmentKey key, String value, ByteString status);
}
