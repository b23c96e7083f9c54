package com.valnorex.framework.helper.http.service.download;

/**
 * Receives status changes and progress of one download task and its blocks.
 * <p>
 * Calls arrive on the manager's worker threads, never on the thread that added the task. Calls
 * for one task are serialized, so a listener used by a single task needs no locking of its own.
 * The info objects are the live state of the download: read what you need during the call.
 */
public interface DownloadTaskListener {

    /** The task changed status, or (while LOADING) made progress. */
    void onTaskChanged(DownloadInfo.TaskInfo task);

    /** One block of the task changed status, or (while LOADING) made progress. */
    void onBlockChanged(DownloadInfo.BlockInfo block);
}
