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

    /** Status, size and timing shared by tasks and blocks. */
    abstract static class State {
        private volatile int status = DownloadStatus.WAIT;
        /** Total bytes, -1 while unknown. */
        private volatile long size;
        private volatile long startTime;
        private volatile long endTime;

        State(long size) {
            this.size = size;
        }

        public int getStatus() {
            return status;
        }

        /** Total bytes, -1 while unknown. */
        public long getSize() {
            return size;
        }

        /** ms since work started (PREPARE), frozen once it completes or fails; 0 before. */
        public long getUseTime() {
            if (startTime == 0) {
                return 0;
            }
            return (endTime == 0 ? System.currentTimeMillis() : endTime) - startTime;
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
    }

    /** One file download, split into one or more blocks. */
    public static class TaskInfo extends State {

        private final String tag;
        private final String url;
        private final File file;
        private final int type;
        private final int threadCount;
        private final long blockSize;
        /** Bytes that needed no download (an existing file that was kept). */
        private volatile long keptBytes;
        private volatile List<BlockInfo> blocks = Collections.emptyList();

        TaskInfo(String tag, String url, File file, int type, int threadCount, long blockSize) {
            super(-1);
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

        public String getFilePath() {
            return file == null ? null : file.getAbsolutePath();
        }

        /** Number of block threads, at least 1. */
        public int getThreadCount() {
            return threadCount;
        }

        /** Bytes done so far, over all blocks. */
        public long getLocation() {
            long location = keptBytes;
            for (BlockInfo block : blocks) {
                location += block.getLocation();
            }
            return location;
        }

        /** Sum of the blocks' own use times: what the work would have taken serially. */
        public long getParallelTime() {
            long time = 0;
            for (BlockInfo block : blocks) {
                time += block.getUseTime();
            }
            return time;
        }

        File getFile() {
            return file;
        }

        /** {@link DownloadManager#TYPE_NEW} or {@link DownloadManager#TYPE_KEEP}. */
        int getType() {
            return type;
        }

        /** Requested block size; 0 or less splits the file by thread count. */
        long getBlockSize() {
            return blockSize;
        }

        void setKeptBytes(long keptBytes) {
            this.keptBytes = keptBytes;
        }

        void setBlocks(List<BlockInfo> blocks) {
            this.blocks = Collections.unmodifiableList(blocks);
        }
    }

    /** One byte range of a task, loaded by its own request. */
    public static class BlockInfo extends State {

        private final String taskTag;
        private final int id;
        private final long start;
        private volatile long location;

        BlockInfo(String taskTag, int id, long start, long size) {
            super(size);
            this.taskTag = taskTag;
            this.id = id;
            this.start = start;
        }

        public String getTaskTag() {
            return taskTag;
        }

        /** Index of the block within its task, from 0. */
        public int getId() {
            return id;
        }

        /** Bytes of this block done so far. */
        public long getLocation() {
            return location;
        }

        /** File offset of the block's first byte. */
        long getStart() {
            return start;
        }

        void setLocation(long location) {
            this.location = location;
        }
    }
}
