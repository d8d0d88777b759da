package com.quavatro.ingkee.base.utils;

/**
 * Marks a class that only holds static helpers.
 */
public interface UtilityMarker {
}
