/*
 * Saves a string to a file as UTF-8 bytes and reads a whole file back as one UTF-8 string,
 * printing any exception instead of passing it on.
 */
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
        // FileOutputStream replaces any existing content of the file; the try-with-resources
        // closes the stream even when the write fails.
        try (FileOutputStream fop = new FileOutputStream(filepath)) {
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
        try (Scanner scanner = new Scanner(new File(filepath), "UTF-8").useDelimiter("\\A")) {
            StringBuffer fileContents = new StringBuffer();
            // the delimiter \A never matches past the start, so next() gives the whole text
            while (scanner.hasNext()) {
                fileContents.append(scanner.next());
            }
            return fileContents.toString();
        } catch (Exception e) {
            e.printStackTrace();
            // Null marks a failure; an empty file yields an empty string instead, since hasNext is
            // false at once.
            return null;
        }
    }
}
