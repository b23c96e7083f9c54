/*
 * Names the two ways a page can be opened; the enum holds no behaviour itself.
 */
package com.valnorex.framework.view.activity.base;

/**
 * How a page opens: STANDARD always adds a new one; SINGLE_TASK reuses an open page of its class
 * and closes the pages above it.
 */
public enum LAUNCH_MODE {
    STANDARD,
    SINGLE_TASK
}
