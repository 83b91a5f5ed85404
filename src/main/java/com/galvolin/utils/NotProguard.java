package com.galvolin.utils;

/**
 * Marker for classes and interfaces that must keep their names and members when the app is
 * shrunk, because they are reached by reflection or by the game.
 */
public interface NotProguard {
}
