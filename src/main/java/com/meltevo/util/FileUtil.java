/*
 * File helpers that create a file's parent directories before opening it for writing, and that
 * read a whole file into memory.
 */
package com.meltevo.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * 文件工具
 */
public class FileUtil {

    /**
     * 创建文件所在的目录
     *
     * @param file 文件
     * @throws IOException 目录创建失败
     */
    public static void mkdirs(File file) throws IOException {
        // The path is made absolute first, so a bare relative name such as out.txt still has a
        // parent directory; a root path gives null and is skipped.
        File dir = file.getAbsoluteFile().getParentFile();
        // An existing directory skips mkdirs, and a failed mkdirs becomes an IOException naming
        // the directory.
        if ((null != dir) && !dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("can not create directory " + dir);
        }
    }

    /**
     * 打开文件输出流, 文件所在的目录不存在时先创建
     */
    public static OutputStream openOutputStream(File file) throws IOException {
        mkdirs(file);
        // Opens with truncation, replacing any existing contents.
        return new FileOutputStream(file);
    }

    public static byte[] readFileToByteArray(String path) throws IOException {
        return Files.readAllBytes(Paths.get(path));
    }
}
