package com.lantarex.android.scccommon;

/**
 * An action a rep can run on this device: its id, the name shown, an optional confirmation
 * prompt and what it runs.
 */
public class SpecialActionHandler {
    private final String id;
    private final String displayName;
    private final String prompt;
    private final Runnable runnable;

    public SpecialActionHandler(String id, String displayName, String prompt, Runnable runnable) {
        this.id = id;
        this.displayName = displayName;
        this.prompt = prompt;
        this.runnable = runnable;
    }

    public String getId() {
        return id;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getPrompt() {
        return prompt;
    }

    public Runnable getRunnable() {
        return runnable;
    }
}
