// Stand-in for Firebase's FirebaseApp (com.google.firebase), which no registry serves here: holds the context it is given.
package com.google.firebase;

import android.content.Context;

public class FirebaseApp {
    private static FirebaseApp instance;
    private final Context context;

    private FirebaseApp(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized FirebaseApp initializeApp(Context context) {
        if (instance == null) instance = new FirebaseApp(context);
        return instance;
    }

    public Context getApplicationContext() {
        return context;
    }
}
