/*
 * Finds mounted storage volumes, reports their sizes and chooses where movies and logs are
 * written. listVolumes reads /proc/mounts and puts the platform's primary external storage first;
 * from API 19 it also adds the path that getExternalPath finds by running a shell read of the same
 * file. Each VolumeInfo gets its byte counts and formatted sizes from StatFs. getDownloadPath
 * saves a chosen volume under the "sdCard_download" preference and reuses it afterwards,
 * getNextDownloadPath moves that preference to another volume, and the directory getters build app
 * folders under whichever path is stored.
 */
package com.mirevio.pad.util;

import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;
import android.util.Log;

import com.mirevio.pad.vo.SdCardSizeComparator;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.StringTokenizer;

/**
 * 对外部存储的操作帮助类
 */
public class StorageUtils2 {

    private static final String TAG = "CacheStorageUtils";

    private static String MOUNTS_COMMAND = "cat /proc/mounts";
    private static String SDCARD_NAME = "sdcard";
    /**
     * Read once when the class is initialised; getExternalPath skips mount points equal to it and
     * falls back to it.
     */
    private static String EXTERNAL_STORAGE_PATH = Environment.getExternalStorageDirectory().getAbsolutePath();

    /**
     * Picks the unit by powers of 1024 and formats with "#.0": 512 gives "512.0B", 1536 gives
     * "1.5K" and 5242880 gives "5.0M", while zero is special-cased to "0B". DecimalFormat follows
     * the default locale, so the decimal separator can differ.
     */
    public static String formatSize(long size) {
        String suffix = null;

        DecimalFormat df = new DecimalFormat("#.0");
        if (size < 1024) {
            if (size == 0) { // 0B
                suffix = size + "B";
            } else {
                suffix = df.format((double) size) + "B";
            }
        } else if (size < 1024 * 1024) {
            suffix = df.format((double) size / 1024) + "K";
        } else if (size < 1024 * 1024 * 1024) {
            suffix = df.format((double) size / (1024 * 1024)) + "M";
        } else {
            suffix = df.format((double) size / (1024 * 1024 * 1024)) + "G";
        }

        // "#.0" writes no digit before the point for values under one, so a leading '.' gets a "0"
        // in front, turning ".5K" into "0.5K".
        if (suffix.charAt(0) == '.') {
            suffix = "0" + suffix;
        }
        return suffix;
    }

    /**
     * Describes one volume. availableBytes, totalBytes and the two size strings stay zero or null
     * until updateAvailableSize and updateTotalSize fill them.
     */
    public static class VolumeInfo {
        public long availableBytes;
        public long totalBytes;
        public String availableSize;
        public String totalSize;
        /**
         * Path that identifies volume.
         */
        public final String path;
        /**
         * Flag indicating if volume is the primary shared/external storage
         * media.
         */
        public final boolean removable;
        /**
         * Flag indicating if volume is read-only.
         */
        public final boolean readOnly;
        /**
         * Automatically assigned index, or -1 for the default path.
         */
        public final int index;

        VolumeInfo(String path, boolean removable, boolean readOnly, int index) {
            this.path = path;
            this.removable = removable;
            this.readOnly = readOnly;
            this.index = index;
        }

        public static String updateAvailableSize(VolumeInfo volumeInfo) {
            String availableSize = "";
            // Any failure, such as a path StatFs cannot read, is swallowed: the fields keep their
            // previous values and "" is returned.
            try {
                StatFs stat = new StatFs(volumeInfo.path);
                long blockSize = 0, availableBlocks = 0;
                // The long getters exist from API 18. On older devices the int getters are used,
                // and their values are widened into the long locals before multiplying, so the
                // product does not overflow int.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                    blockSize = stat.getBlockSizeLong();
                    availableBlocks = stat.getAvailableBlocksLong();
                } else {
                    blockSize = stat.getBlockSize();
                    availableBlocks = stat.getAvailableBlocks();
                }
                volumeInfo.availableBytes = availableBlocks * blockSize;
                volumeInfo.availableSize = formatSize(volumeInfo.availableBytes);
                availableSize = volumeInfo.availableSize;
            } catch (Exception e) {
            }
            return availableSize;
        }

        /**
         * Uses the same steps as updateAvailableSize, but with the total block count, to set
         * totalBytes and totalSize.
         */
        public static String updateTotalSize(VolumeInfo volumeInfo) {
            String totalSize = "";
            try {
                StatFs stat = new StatFs(volumeInfo.path);
                long blockSize = 0, count = 0;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                    blockSize = stat.getBlockSizeLong();
                    count = stat.getBlockCountLong();
                } else {
                    blockSize = stat.getBlockSize();
                    count = stat.getBlockCount();
                }
                volumeInfo.totalBytes = blockSize * count;
                volumeInfo.totalSize = formatSize(volumeInfo.totalBytes);
                totalSize = volumeInfo.totalSize;
            } catch (Exception e) {
            }
            return totalSize;
        }
    }

    /**
     * Return list of storage volumes that are available on device
     */
    public static List<VolumeInfo> listVolumes() {
        // Non-primary volumes are numbered from 1 in the order they are found; the primary path
        // gets -1 at both places where it is added.
        int index = 1;
        List<VolumeInfo> list = new ArrayList<StorageUtils2.VolumeInfo>();
        String def_path = Environment.getExternalStorageDirectory().getPath();
        boolean def_path_removable = true;

        if (!Environment.isExternalStorageRemovable()) {
            def_path_removable = true;
        } else {
            def_path_removable = false;
        }
        String extendStorageState = Environment.getExternalStorageState();
        boolean def_path_available = false;
        // The primary path counts as available when it is mounted read-write or read-only. That
        // matters only if /proc/mounts does not list it below.
        if (extendStorageState.equals(Environment.MEDIA_MOUNTED) || extendStorageState.equals(Environment.MEDIA_MOUNTED_READ_ONLY))
            def_path_available = true;
        boolean def_path_readonly = Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED_READ_ONLY);

        Log.d(TAG, "def_path=====" + def_path);

        BufferedReader buf_reader = null;
        try {
            HashSet<String> paths = new HashSet<String>();
            // Each /proc/mounts line holds the device, mount point, filesystem type and options,
            // separated by spaces. Only lines that contain "vfat" or "/mnt" anywhere are
            // considered.
            buf_reader = new BufferedReader(new FileReader("/proc/mounts"));
            Log.d(TAG, "/proc/mounts");
            String line;
            while ((line = buf_reader.readLine()) != null) {
                if (line.contains("vfat") || line.contains("/mnt")) {
                    StringTokenizer tokens = new StringTokenizer(line, " ");
                    String unused = tokens.nextToken(); // device
                    String mount_point = tokens.nextToken(); // mount point

                    Log.e(TAG, "unused--------------" + unused + ",------mount_point=" + mount_point);
                    // The set keeps a mount point listed twice from producing two entries; the
                    // check runs before the remaining tokens are read.
                    if (paths.contains(mount_point)) {
                        continue;
                    }

                    unused = tokens.nextToken(); // file system

                    List<String> flags = Arrays.asList(tokens.nextToken().split(",")); // flags

                    // readonly comes from the "ro" mount option, but a mount point that the app
                    // cannot both read and write is skipped entirely.
                    boolean readonly = flags.contains("ro");
                    File mountRoot = new File(mount_point);
                    if (!mountRoot.canRead() || !mountRoot.canWrite()) {
                        continue;
                    }

                    // The primary path is inserted at position 0, so it leads the list whatever
                    // order /proc/mounts uses.
                    if (mount_point.equals(def_path)) {
                        Log.d(TAG, "---------- mount_point-----------" + mount_point + ",def_path=" + def_path
                                + "---+" + def_path_removable);

                        paths.add(def_path);
                        VolumeInfo info = new VolumeInfo(def_path, def_path_removable, readonly, -1);
                        VolumeInfo.updateAvailableSize(info);
                        VolumeInfo.updateTotalSize(info);
                        list.add(0, info);
                    } else if (line.contains("/mnt/secure") || line.contains("/mnt/asec")
                            || line.contains("/mnt/obb") || line.contains("/dev/mapper")
                            || line.contains("tmpfs") || line.contains("/mnt/shell")) {
                        // 跳过系统内部的挂载点
                    } else {
                        // Any other accepted mount point is appended with the next index and
                        // marked not removable.
                        Log.d(TAG, "----------line.contains------------" + mount_point);

                        paths.add(mount_point);
                        VolumeInfo info = new VolumeInfo(mount_point, false, readonly, index++);
                        VolumeInfo.updateAvailableSize(info);
                        VolumeInfo.updateTotalSize(info);
                        list.add(info);
                        continue;

                    }
                }
            }

            // Adds the primary path at the front when /proc/mounts did not yield it but the
            // platform reports it as mounted. Its read-only flag then comes from the storage state
            // instead of the mount options.
            if (!paths.contains(def_path) && def_path_available) {
                Log.d(TAG, "-----def_path=" + def_path);
                VolumeInfo info = new VolumeInfo(def_path, def_path_removable, def_path_readonly, -1);
                VolumeInfo.updateAvailableSize(info);
                VolumeInfo.updateTotalSize(info);
                list.add(0, info);
            }

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (buf_reader != null)
                try {
                    buf_reader.close();
                } catch (IOException e) {
                }
        }
        // From API 19 on, the path from getExternalPath is appended unless a listed volume already
        // has it. It takes readOnly from the first entry, or false when the list is empty.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            String externalPath = getExternalPath();
            if (TextUtils.isEmpty(externalPath)) {
                return list;
            }
            Logger.d(StorageUtils2.class, "-----externalPath---" + externalPath);
            for (int i = 0; i < list.size(); i++) {
                if (externalPath.equals(list.get(i).path)) {
                    return list;
                }
            }

            // Numbering continues after the entries taken from /proc/mounts.
            VolumeInfo info = new VolumeInfo(externalPath, false,
                    !list.isEmpty() && list.get(0).readOnly, index++);
            VolumeInfo.updateAvailableSize(info);
            VolumeInfo.updateTotalSize(info);
            list.add(info);

        }

        Logger.d(TAG, "list.size())------" + list.size());
        return list;
    }

    @SuppressWarnings("deprecation")
    public static String getExternalPath() {
        // Stays the primary external path when no other readable sdcard mount is found, and is
        // reset to it when running the command throws.
        String path = EXTERNAL_STORAGE_PATH;

        Runtime runtime = Runtime.getRuntime();
        Process proc = null;
        BufferedReader reader = null;
        try {
            // Runs "cat /proc/mounts" as a separate process and reads its standard output; the
            // finally block closes the reader and destroys the process.
            proc = runtime.exec(MOUNTS_COMMAND);

            reader = new BufferedReader(new InputStreamReader(proc.getInputStream()));

            String line;
            while ((line = reader.readLine()) != null) {
                // Matches "sdcard" anywhere in the line, ignoring case, and takes the second
                // space-separated field with "/.android_secure" removed; a mount point
                // "/storage/sdcard1/.android_secure" yields "/storage/sdcard1". The primary path
                // is skipped, and each readable match overwrites the previous one, so the last one
                // wins.
                if (line.toLowerCase().contains(SDCARD_NAME)) {
                    String[] fields = line.split(" ");
                    if (fields != null && fields.length >= 5) {
                        String pathname = fields[1];
                        pathname = pathname.replace("/.android_secure", "");

                        if (EXTERNAL_STORAGE_PATH.equals(pathname)) {
                            continue;
                        }

                        File externalFile = new File(pathname);
                        if (externalFile.canRead())
                            path = pathname;
                    }
                }
            }

        } catch (Exception e) {
            path = EXTERNAL_STORAGE_PATH;
            e.printStackTrace();
        } finally {
            if (reader != null)
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            if (proc != null)
                proc.destroy();
        }

        return path;
    }

    /**
     * Does the same StatFs calculation as VolumeInfo.updateTotalSize for any path, without storing
     * the result; returns "" on failure.
     */
    public static String getTotalSize(String path) {
        String totalSize = "";
        try {

            StatFs stat = new StatFs(path);
            long blockSize = 0, count = 0;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                blockSize = stat.getBlockSizeLong();
                count = stat.getBlockCountLong();
            } else {
                blockSize = stat.getBlockSize();
                count = stat.getBlockCount();
            }
            totalSize = formatSize(blockSize * count);

        } catch (Exception e) {
        }
        return totalSize;
    }

    /**
     * Free-space counterpart of getTotalSize; returns "" when StatFs fails.
     */
    public static String getAvailableSize(String path) {
        String availableSize = "";
        try {

            StatFs stat = new StatFs(path);
            long blockSize = 0, availableBlocks = 0;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                blockSize = stat.getBlockSizeLong();
                availableBlocks = stat.getAvailableBlocksLong();
            } else {
                blockSize = stat.getBlockSize();
                availableBlocks = stat.getAvailableBlocks();
            }
            availableSize = formatSize(blockSize * availableBlocks);

        } catch (Exception e) {
        }
        return availableSize;

    }

    public static String getDownloadPath() {
        // A stored path is returned as is; only an empty stored value makes the method choose a
        // volume.
        String downloadPath = PreferenceUtil.getString("sdCard_download", "");
        if (TextUtils.isEmpty(downloadPath)) {
            List<VolumeInfo> volList = listVolumesSorted();
            if (volList.isEmpty() || (volList.size() == 0)) {
                // 什么都不要做
            } else {
                // Takes the first volume after sorting with SdCardSizeComparator and stores its
                // path. With no volumes nothing is stored and "" is returned.
                VolumeInfo volumeInfo = volList.get(0);

                downloadPath = volumeInfo.path;
                PreferenceUtil.putString("sdCard_download", downloadPath);
            }
        }
        return downloadPath;
    }

    public static String getNextDownloadPath() {
        String path = PreferenceUtil.getString("sdCard_download", "");
        List<VolumeInfo> list = listVolumes();
        // With no stored path, or with at most one volume, the stored value is returned unchanged,
        // possibly "". Otherwise the first volume in listVolumes order whose path differs is
        // stored and returned: with volumes /a and /b, a stored /a becomes /b and a stored /b
        // becomes /a.
        if (TextUtils.isEmpty(path) || (list == null) || (list.size() <= 1)) {
        } else {
            for (VolumeInfo v : listVolumes()) {
                if (v.path.equals(path)) {
                    continue;
                } else {
                    path = v.path;
                    PreferenceUtil.putString("sdCard_download", path);
                    break;
                }
            }
        }
        return path;
    }

    private static List<VolumeInfo> listVolumesSorted() {
        List<VolumeInfo> volList = StorageUtils2.listVolumes();
        // Only lists with more than one volume are sorted and logged; the list is sorted in place
        // and returned.
        if (volList != null && volList.size() > 1) {
            Collections.sort(volList, new SdCardSizeComparator());
            Logger.i(StorageUtils2.class, "排序后---------：");
            for (VolumeInfo v : volList) {
                Logger.i(StorageUtils2.class, "路径：" + v.path + "可用空间的大小：" + v.availableSize);
            }
        }
        return volList;
    }

    public static String getMoviesDir() {
        String dirPath = getDownloadPath();
        if (TextUtils.isEmpty(dirPath)) {
            return null;
        }
        // Returns null when no download path is known. The directory path always ends in "/";
        // mkdirs is tried when it is missing, its result is ignored, and the path is returned
        // either way.
        String moviesDir = dirPath + "/Android/data/com.mirevio.pad/files/Movies/";

        File file = new File(moviesDir);
        if (!file.exists()) {
            file.mkdirs();
        }

        return moviesDir;
    }

    public static String getLogDir() {
        String dirPath = getDownloadPath();
        if (TextUtils.isEmpty(dirPath)) {
            return null;
        }
        // Uses the same layout as getMoviesDir with a Log folder under the same download path.
        String moviesDir = dirPath + "/Android/data/com.mirevio.pad/files/Log/";

        File file = new File(moviesDir);
        if (!file.exists()) {
            file.mkdirs();
        }

        return moviesDir;
    }

    /**
     * 获取下一个存储路径上的影片目录路径
     */
    public static String getNextMoviesDir() {
        // This first moves the stored download path to another volume, so later calls to
        // getMoviesDir and getLogDir use that volume too.
        String dirPath = getNextDownloadPath();
        if (TextUtils.isEmpty(dirPath)) {
            return null;
        }
        String moviesDir = dirPath + "/Android/data/com.mirevio.pad/files/Movies/";

        File fileBak = new File(moviesDir);
        if (!fileBak.exists()) {
            fileBak.mkdirs();
        }
        return moviesDir;
    }

}
