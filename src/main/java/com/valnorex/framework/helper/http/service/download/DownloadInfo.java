package com.valnorex.framework.helper.http.service.download;

import java.io.File;
import java.util.Collections;
import java.util.List;

/**
 * State of a download task ({@link TaskInfo}) and of the blocks it is split into
 * ({@link BlockInfo}). {@link DownloadManager} writes these objects while the download runs;
 * everyone else only reads them.
 */
public final class DownloadInfo {

    private DownloadInfo() {
    }

    /** Shared timing: ms from start to end, or to now while still running; 0 before start. */
    private static long elapsed(long startTime, long endTime) {
        if (startTime == 0) {
            return 0;
        }
        return (endTime == 0 ? System.currentTimeMillis() : endTime) - startTime;
    }

    /** One file download, split into one or more blocks. */
    public static class TaskInfo {

        private final String tag;
        private final String url;
        private final File file;
        private final int type;
        private final int threadCount;
        private final long blockSize;

        private volatile int status = DownloadStatus.WAIT;
        /** Total bytes, -1 while unknown. */
        private volatile long size = -1;
        /** Bytes that needed no download (an existing file that was kept). */
        private volatile long keptBytes;
        private volatile long startTime;
        private volatile long endTime;
        private volatile List<BlockInfo> blocks = Collections.emptyList();

        TaskInfo(String tag, String url, File file, int type, int threadCount, long blockSize) {
            this.tag = tag;
            this.url = url;
            this.file = file;
            this.type = type;
            this.threadCount = threadCount;
            this.blockSize = blockSize;
        }

        public String getTag() {
            return tag;
        }

        public String getUrl() {
            return url;
        }

        public File getFile() {
            return file;
        }

        public String getFilePath() {
            return file == null ? null : file.getAbsolutePath();
        }

        /** {@link DownloadManager#TYPE_NEW} or {@link DownloadManager#TYPE_KEEP}. */
        public int getType() {
            return type;
        }

        /** Number of block threads, at least 1. */
        public int getThreadCount() {
            return threadCount;
        }

        /** Requested block size; 0 or less splits the file by thread count. */
        public long getBlockSize() {
            return blockSize;
        }

        public int getStatus() {
            return status;
        }

        /** Total bytes of the file, -1 while unknown. */
        public long getSize() {
            return size;
        }

        /** Bytes done so far, over all blocks. */
        public long getLocation() {
            long location = keptBytes;
            for (BlockInfo block : blocks) {
                location += block.getLocation();
            }
            return location;
        }

        /** ms since the task started working (PREPARE), frozen once it completes or fails. */
        public long getUseTime() {
            return elapsed(startTime, endTime);
        }

        /** Sum of the blocks' own use times: what the work would have taken serially. */
        public long getParallelTime() {
            long time = 0;
            for (BlockInfo block : blocks) {
                time += block.getUseTime();
            }
            return time;
        }

        /** The blocks, in file order; empty until the task has learned the file length. */
        public List<BlockInfo> getBlocks() {
            return blocks;
        }

        void start() {
            startTime = System.currentTimeMillis();
            status = DownloadStatus.PREPARE;
        }

        void finish(int finalStatus) {
            endTime = System.currentTimeMillis();
            status = finalStatus;
        }

        void setStatus(int status) {
            this.status = status;
        }

        void setSize(long size) {
            this.size = size;
        }

        void setKeptBytes(long keptBytes) {
            this.keptBytes = keptBytes;
        }

        void setBlocks(List<BlockInfo> blocks) {
            this.blocks = Collections.unmodifiableList(blocks);
        }

        @Override
        public String toString() {
            return "TaskInfo{tag=" + tag + ", status=" + DownloadStatus.getName(status)
                    + ", " + getLocation() + "/" + size + ", blocks=" + blocks.size() + "}";
        }
    }

    /** One byte range of a task, loaded by its own request. */
    public static class BlockInfo {

        private final String taskTag;
        private final int id;
        private final long start;

        private volatile int status = DownloadStatus.WAIT;
        /** Bytes in this block, -1 while unknown (a whole body streamed without a length). */
        private volatile long size;
        private volatile long location;
        private volatile long startTime;
        private volatile long endTime;

        BlockInfo(String taskTag, int id, long start, long size) {
            this.taskTag = taskTag;
            this.id = id;
            this.start = start;
            this.size = size;
        }

        public String getTaskTag() {
            return taskTag;
        }

        /** Index of the block within its task, from 0. */
        public int getId() {
            return id;
        }

        /** File offset of the block's first byte. */
        public long getStart() {
            return start;
        }

        public int getStatus() {
            return status;
        }

        /** Bytes in this block, -1 while unknown. */
        public long getSize() {
            return size;
        }

        /** Bytes of this block done so far. */
        public long getLocation() {
            return location;
        }

        /** ms since the block started (PREPARE), frozen once it completes or fails. */
        public long getUseTime() {
            return elapsed(startTime, endTime);
        }

        void start() {
            startTime = System.currentTimeMillis();
            status = DownloadStatus.PREPARE;
        }

        void finish(int finalStatus) {
            endTime = System.currentTimeMillis();
            status = finalStatus;
        }

        void setStatus(int status) {
            this.status = status;
        }

        void setSize(long size) {
            this.size = size;
        }

        void setLocation(long location) {
            this.location = location;
        }

        @Override
        public String toString() {
            return "BlockInfo{task=" + taskTag + ", id=" + id + ", status="
                    + DownloadStatus.getName(status) + ", " + location + "/" + size + "}";
        }
    }
}
