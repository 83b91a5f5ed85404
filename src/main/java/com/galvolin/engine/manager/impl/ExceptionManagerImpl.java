package com.galvolin.engine.manager.impl;

import com.galvolin.manager.ExceptionManager;

/**
 * Logs the exception and hands it to the crash reporter.
 */
public class ExceptionManagerImpl implements ExceptionManager {
}
