// Stand-in for Firebase Analytics (com.google.firebase.analytics), which no registry serves here: the app only holds
// the instance; nothing is sent.
package com.google.firebase.analytics;

public final class FirebaseAnalytics {
}
