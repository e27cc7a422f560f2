package com.ky.syntask;

import android.os.Bundle;

/**
 * A unit of work that TaskUtil runs on its own thread.
 */
public abstract class BaseTask {

    public abstract void execute(Bundle bundle) throws Exception;
}
