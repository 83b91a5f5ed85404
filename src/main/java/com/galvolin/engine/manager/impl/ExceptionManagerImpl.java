package com.galvolin.engine.manager.impl;

import com.galvolin.manager.ExceptionManager;
import com.galvolin.utils.BuglyHelper;
import com.galvolin.utils.Debug;

/**
 * Logs the exception and hands it to the crash reporter.
 */
public class ExceptionManagerImpl implements ExceptionManager {

    @Override
    public void reportException(Throwable throwable) {
        Debug.w(throwable);
        BuglyHelper.postCatchedException(throwable);
    }
}
