package com.fenretix.sdk.wepay.utlis;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/** 文件读写 */
public class FileUtils {
    /** 把数据写入文件（覆盖），目录不存在时先建目录 */
    public static void saveFile(String path, byte[] data) throws IOException {
        File file = new File(path);
        File dir = file.getParentFile();
        if (dir != null && !dir.exists()) dir.mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        try {
            out.write(data);
        } finally {
            out.close();
        }
    }
}
