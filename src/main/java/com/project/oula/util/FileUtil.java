/*
 * Caches strings in files under a folder on external storage: saveObject serializes a string into
 * a file, readObject reads its text back, isCacheDataFailure uses the modification time to tell
 * whether a file has expired, and delFile and clear remove cached files by name.
 */
package com.project.oula.util;

import android.os.Environment;

import com.project.oula.https.LogUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;

import org.apache.http.util.EncodingUtils;

public class FileUtil {

    /**
     * Chosen once when the class loads: the external storage directory when its state is
     * "mounted", otherwise the fixed /mnt/sdcard path.
     */
    private static final String SAVE_PIC_PATH = (Environment
            .getExternalStorageState().equalsIgnoreCase("mounted")) ? Environment
            .getExternalStorageDirectory().getAbsolutePath() : "/mnt/sdcard";//保存到SD卡
    public static String CACHEFILEPATH = SAVE_PIC_PATH + "/oule/cache";//缓存目录
    /**
     * Expiry lengths in milliseconds for isCacheDataFailure. The base is one minute (60,000), so
     * CACHE_TIME1 is 120 minutes (7,200,000) and CACHE_TIME6 is 1440 minutes, one day
     * (86,400,000), which still fits an int.
     */
    public static int CACHE_TIME = 60 * 1000;
    public static int CACHE_TIME1 = 120 * CACHE_TIME;
    public static int CACHE_TIME2 = 180 * CACHE_TIME;
    public static int CACHE_TIME3 = 300 * CACHE_TIME;
    public static int CACHE_TIME4 = 420 * CACHE_TIME;
    public static int CACHE_TIME5 = 720 * CACHE_TIME;
    public static int CACHE_TIME6 = 1440 * CACHE_TIME;


    /**
     * Cache file names, relative to CACHEFILEPATH, that clear deletes.
     */
    public static String BOBYSD = "bobysd.txt";
    public static String BOBYZD = "bobyzd.txt";
    public static String BOBYFL = "bobyfeilv.txt";


    /**
     * 写对象缓存到文件
     *
     * @param ser
     * @param file
     * @param fileName
     * @return
     */
    public static boolean saveObject(String ser, File file, String fileName) {

        // The cache folder is created here, although the data goes to the file argument, which
        // need not lie inside this folder.
        File filedir = new File(CACHEFILEPATH);
        if (!filedir.exists()) {
            filedir.mkdirs();
        }

        FileOutputStream fos = null;
        ObjectOutputStream oos = null;
        try {
            // Opening with append set to false replaces any earlier content of the file.
            fos = new FileOutputStream(file, false);
            oos = new ObjectOutputStream(fos);
            oos.writeObject(ser);
            LogUtil.i("缓存", fileName + " 写入 缓存成功  ");
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            try {
                fos.close();
                oos.close();
            } catch (Exception e) {
            }
        }
    }

    /**
     * 读对象缓存到文件
     *
     * @param file
     * @return
     */
    public static String readObject(File file, String fileName) {
        FileInputStream fis = null;
        ObjectInputStream ois = null;
        try {
            fis = new FileInputStream(file);
            ois = new ObjectInputStream(fis);
            // Building the ObjectInputStream has already consumed the stream header, so this reads
            // the remaining bytes raw instead of calling readObject and decodes them as UTF-8. The
            // three characters cut next line up with the one-byte String marker and two-byte
            // length that writeObject puts before a short string's bytes.
            byte[] buffer = new byte[fis.available()];
            fis.read(buffer);
            String s = EncodingUtils.getString(buffer, "UTF-8");
            s = s.substring(3, s.length());
            LogUtil.i("缓存", fileName + ": 读取缓存 s:" + s);
            return s;
        } catch (StreamCorruptedException sce) {
            sce.printStackTrace();
            return null;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            try {
                ois.close();
            } catch (Exception e) {
            }
            try {
                fis.close();
            } catch (Exception e) {
            }
        }
    }


    /**
     * 判断缓存是否失效（过期或不存在）
     *
     * @param cachefile
     * @return
     */
    public static boolean isCacheDataFailure(File cachefile, int cacheTime) {
        // The file is stale when the time since its last write exceeds cacheTime. For example,
        // with CACHE_TIME1 a file written three hours ago is stale and one written an hour ago is
        // not. A missing file always counts as stale.
        boolean failure = System.currentTimeMillis() - cachefile.lastModified() > cacheTime;
        if (!cachefile.exists()) {
            failure = true;
        }
        return failure;
    }


    //删除文件
    public static void delFile(String filename) {
        // Only regular files are deleted; a missing name or a directory is left alone without
        // logging.
        File file = new File(CACHEFILEPATH + "/" + filename);
        if (file.exists() && file.isFile()) {
            if (file.delete()) {
                LogUtil.i("缓存", "删除文件 " + filename + "成功！");
            } else {
                LogUtil.i("缓存", "删除文件 " + filename + "失败！");
            }
        }
        file.exists();
    }


    /**
     * 退出清除缓存
     */
    public static void clear() {
        delFile(BOBYSD);
        delFile(BOBYZD);
        delFile(BOBYFL);
    }
}
