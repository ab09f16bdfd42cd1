/*
 * Reads and writes whole UTF-8 text files by name in the app's private files directory. A write
 * replaces the file's content, and a read returns all of it, so the two calls work as a small text
 * store keyed by file name.
 */
package com.obratix.android.uo.utils;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * Small text files in the app's private files directory.
 */
public class FileUtils {

    /**
     * The file's text, or "" when it is missing or unreadable.
     */
    public static String readFileData(Context context, String fileName) {
        try (FileInputStream in = context.openFileInput(fileName)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            // Copies in 1 KB chunks until read returns -1 at the end of the stream.
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            // Decodes only after all bytes are collected, so a multi-byte UTF-8 character split
            // across two chunks still decodes whole.
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return "";
        }
    }

    public static void writeFileData(Context context, String fileName, String content) {
        try (FileOutputStream out = context.openFileOutput(fileName, Context.MODE_PRIVATE)) {
            out.write(content.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            // A failed write is only logged, and only in debug, so the caller gets no error back.
            LogUtils.printExceptionStackTrace(e);
        }
    }
}
