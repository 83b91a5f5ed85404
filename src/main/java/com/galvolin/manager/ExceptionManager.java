package com.galvolin.manager;

/**
 * Reports Java exceptions the game caught.
 */
public interface ExceptionManager {
}
