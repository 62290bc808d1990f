package com.project.oula.https;

import java.io.File;
import java.util.Locale;

/**
 * “更多”页的缓存：显示缓存目录（com.project.oula.util.FileUtil.CACHEFILEPATH）大小、清空、上报。
 */
public class FileUtil {

    private static File cacheDir() {
        return new File(com.project.oula.util.FileUtil.CACHEFILEPATH);
    }

    /** 缓存大小，如 "0KB"、"12KB"、"1.50MB" */
    public static String readObject() {
        long bytes = size(cacheDir());
        if (bytes < 1024 * 1024) {
            return (bytes + 1023) / 1024 + "KB";
        }
        return String.format(Locale.US, "%.2fMB", bytes / (1024.0 * 1024.0));
    }

    /** 清空缓存目录下的文件 */
    public static void delFile() {
        delete(cacheDir());
    }

    /** 日志上报：服务端没有日志接口，缓存文件清单写入日志 */
    public static void upLog() {
        File[] files = cacheDir().listFiles();
        if (files == null || files.length == 0) {
            LogUtil.i("缓存", "没有缓存文件");
            return;
        }
        for (File f : files) {
            LogUtil.i("缓存", f.getName() + " " + f.length() + "B");
        }
    }

    private static long size(File f) {
        if (f.isFile()) {
            return f.length();
        }
        long total = 0;
        File[] children = f.listFiles();
        if (children != null) {
            for (File c : children) {
                total += size(c);
            }
        }
        return total;
    }

    private static void delete(File dir) {
        File[] children = dir.listFiles();
        if (children == null) {
            return;
        }
        for (File c : children) {
            delete(c);
            c.delete();
        }
    }
}
