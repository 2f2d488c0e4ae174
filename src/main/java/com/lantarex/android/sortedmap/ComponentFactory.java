/*
 * Implemented by the app to supply touch configuration and touch filter objects and message
 * queues; hosts are passed in, and createSetting also takes an isInput flag.
 */
package com.lantarex.android.sortedmap;

import com.lantarex.android.gesture.TouchConfig;
import com.lantarex.android.gesture.TouchFilter;
import com.lantarex.android.gesture.TouchHandler;
import com.lantarex.android.messaging.MessageHandler;
import com.lantarex.android.messaging.MessageQueue;

/**
 * Factory for components provided by the app.
 */
public interface ComponentFactory {
    TouchConfig createState();
    TouchFilter createHandler(TouchHandler host);

    MessageQueue createSetting(MessageHandler host, boolean isInput);
}
