/*
 * Provides path helpers: joining strings, thin wrappers over Commons IO FilenameUtils, the root
 * and temp directories from HzSystemPath, and a per-day scratch area under temp/clearByDay.
 * getTempPathByDay creates clearByDay/<formatted date>, and getTempPathByDayMillis adds a fresh
 * millisecond-named subdirectory inside it. clearTempDayFiles deletes loose files in clearByDay
 * and every day directory whose name sorts before today's. Loading the class starts a daemon
 * thread that runs clearTempDayFiles and then sleeps for an hour.
 */
package net.quavanex.util.file;

import java.io.File;
import java.io.IOException;
import java.util.Date;

import net.quavanex.util.text.Format;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;

public class Path {



    /**
     * This field is assigned only in the static block, and the null check there sees it unset on
     * class load.
     */
    private static Thread clearDayService = null;

    /**
     * 系统启动后自动清理没有删除的临时文件日期目录
     */
    static {
        if (clearDayService == null) {
            clearDayService = new Thread(new Runnable() {
                public void run() {
                    clearTempDayFiles();
                    try {
                        Thread.sleep(60 * 60 * 1000);
                    } catch (InterruptedException ignored) {
                    }
                }
            });
            // As a daemon, the cleanup thread does not keep the JVM alive at shutdown.
            clearDayService.setDaemon(true);
            clearDayService.start();
        }
    }

    /**
     * Joins the non-blank parts with the platform separator, and all-blank parts yield "". For
     * example, combine("/tmp", "", "a") gives /tmp/a on Unix. Separators already present in the
     * parts are not collapsed, and a null or empty array throws NullPointerException.
     */
    public static String combine(String... paths) {
        if (paths == null || paths.length == 0) {
            throw new NullPointerException(" paths must not null");
        }
        final StringBuilder tpaths = new StringBuilder();
        for (int i = 0; i < paths.length; i++) {
            final String path = paths[i];
            if (path == null || path.trim().length() == 0) {
                continue;
            }
            if (tpaths.length() > 0) {
                tpaths.append(File.separatorChar);
            }
            tpaths.append(path);
        }
        return tpaths.toString();
    }

    /**
     * These helpers delegate directly to FilenameUtils, which accepts both / and \ as separators.
     */
    public static String getBaseName(String filename) {
        return FilenameUtils.getBaseName(filename);
    }

    public static String getName(String filename) {
        return FilenameUtils.getName(filename);
    }

    public static String removeExtension(String filename) {
        return FilenameUtils.removeExtension(filename);
    }

    public static String concat(String basePath, String fullFilenameToAdd) {
        return FilenameUtils.concat(basePath, fullFilenameToAdd);
    }

    public static String getPrefix(String filename) {
        return FilenameUtils.getPrefix(filename);
    }

    public static String getPath(String filename) {
        return FilenameUtils.getPath(filename);
    }

    public static String getExtension(String filename) {
        return FilenameUtils.getExtension(filename);
    }

    /**
     * 获取系统根目录
     *
     * @return System Path
     */
    public static String getDefaultRoot() {
        // The value was computed once when HzSystemPath initialized and is never recomputed.
        return HzSystemPath.getInstance().getDefaultRoot();
    }

    /**
     * 获取的是临时路径
     *
     * @return 临时路径，Catalina.HOME/temp
     */
    public static String getTempPath() {
        return HzSystemPath.getInstance().getTempPath();
    }

    /**
     * 获取应用日期路径 {Catalina.HOME/temp/clearByDay/日期}
     *
     * @return 以日期为目录的路径 {Catalina.HOME/temp/clearByDay/日期}
     */

    public static synchronized String getTempPathByDay() {
        // clearTempDayFiles compares these day names as strings, so removing past days depends on
        // Format.format producing names that sort in date order.
        final String path = getTempPath();
        final String day = Format.format(new Date());
        final String dayPath = combine(path, "clearByDay", day);
        File dayFile = new File(dayPath);
        if (!dayFile.exists()) {
            dayFile.mkdirs();
        }
        return dayPath;
    }

    /**
     * 获取以当前日期为目录的下毫秒级的时间戳目录文件
     *
     * @return {Catalina.HOME/temp/clearByDay/日期/毫秒数}
     */
    public static String getTempPathByDayMillis() {
        String day = getTempPathByDay();
        long millis = System.currentTimeMillis();
        String dayPath = combine(day, String.valueOf(millis));
        File dayFile = new File(dayPath);
        // 目录已被同一毫秒内的调用者取走时顺延一毫秒,不共用目录
        while (!dayFile.mkdirs() && dayFile.exists()) {
            // If the name is taken, the loop tries the next millisecond: when 1000 already exists
            // it tries 1001. If mkdirs fails and the directory still does not exist, the loop
            // stops and the path is returned anyway.
            dayPath = combine(day, String.valueOf(++millis));
            dayFile = new File(dayPath);
        }
        return dayPath;

    }

    /**
     * 删除clearByDay下的所有文件及当前日期之前的文件夹
     */
    public static void clearTempDayFiles() {

        // Today's name is built the same way as in getTempPathByDay, so today's directory never
        // compares as older.
        final String day = Format.format(new Date());

        final String dayPath = combine(getTempPath(), "clearByDay");

        File dayFile = new File(dayPath);

        // Creating clearByDay first gives listFiles an existing directory to list.
        if (dayFile != null && !dayFile.exists()) {
            dayFile.mkdirs();
        }

        File[] files = dayFile.listFiles();

        for (File f : files) {
            // Loose files directly in clearByDay are removed regardless of their age.
            if (f.isFile()) {
                try {
                    // Failures are ignored so that one undeletable file does not stop the rest of
                    // the sweep.
                    FileUtils.forceDelete(f);
                } catch (IOException ignored) {
                }
            } else {
                String name = f.getName();
                // A directory whose name sorts before today's string is deleted with all its
                // contents. Today's and later names stay, along with the millisecond folders
                // inside them.
                if (day.compareTo(name) > 0) {
                    try {
                        FileUtils.forceDelete(f);
                    } catch (IOException ignored) {
                    }
                }
            }
        }

    }

    /**
     * Prints the resolved root directory, which is useful for checking where HzSystemPath pointed.
     */
    public static void main(String[] args) {
        System.out.println(getDefaultRoot());
    }
}
