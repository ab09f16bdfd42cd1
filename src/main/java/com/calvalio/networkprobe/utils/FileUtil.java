package com.calvalio.networkprobe.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;

public class FileUtil {

    /**
     * 将字符串写入文件
     */
    public static void writeStringToFile(String filepath, String content) {
        try {
            FileOutputStream fop = new FileOutputStream(filepath);
            // get the content in bytes
            byte[] contentInBytes = content.getBytes(StandardCharsets.UTF_8);
            fop.write(contentInBytes);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 从文件中读出字符串
     */
    public static String readStringFromFile(String filepath) {
        try {
            StringBuffer fileContents = new StringBuffer();
            Scanner scanner = new Scanner(new File(filepath));
            while (scanner.hasNext()) {
                fileContents.append(scanner.next());
            }
            return fileContents.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
