package com.ky.syntask;

/**
 * A thread that tells whether its work has ended.
 */
public class XThread extends Thread {
    private volatile boolean finished = false;

    protected void setFinished(boolean finished) {
        this.finished = finished;
    }

    public boolean isFinished() {
        return finished;
    }
}
