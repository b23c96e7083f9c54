/*
 * Int constants that download tasks and blocks use as their status, plus a lookup that turns a
 * status into a name for logs.
 */
package com.valnorex.framework.helper.http.service.download;

/**
 * Status values shared by download tasks ({@link DownloadInfo.TaskInfo}) and their blocks
 * ({@link DownloadInfo.BlockInfo}).
 */
public final class DownloadStatus {

    /** Bytes are being transferred; also the status of every progress report. */
    public static final int LOADING = 42;
    /** Work has started: the task probes the server, a block opens its request. */
    public static final int PREPARE = 43;
    /** Queued (task) or created but not yet started (block). */
    public static final int WAIT = 44;
    /** Defined for listeners; the manager itself never pauses. */
    public static final int PAUSE = 45;
    /** Final: the download failed. */
    public static final int FAIL = 46;
    /** Final: all bytes are in the file. */
    public static final int COMPLETE = 47;

    /**
     * Private so the class is never instantiated; every member is static.
     */
    private DownloadStatus() {
    }

    /** Name of a status for logs, e.g. "LOADING"; unknown values give "UNKNOWN(n)". */
    public static String getName(int status) {
        // The switch works because the constants are compile-time ints; a new status needs its own
        // case here or it logs as unknown.
        switch (status) {
            case LOADING:
                return "LOADING";
            case PREPARE:
                return "PREPARE";
            case WAIT:
                return "WAIT";
            case PAUSE:
                return "PAUSE";
            case FAIL:
                return "FAIL";
            case COMPLETE:
                return "COMPLETE";
            default:
                return "UNKNOWN(" + status + ")";
        }
    }
}
