package com.fentavik.callback;

/**
 * Implemented by the event-registration screen; its step fragments report through it.
 */
public interface ResultCallback {

    /**
     * Step 2 is done: show step 3.
     */
    void showStep3();

    /**
     * Step 1 is done with the chosen sign-up type: show its step 2.
     */
    void showStep2(int signType);
}
