/*
 * Handles local file I/O under one root directory chosen at construction. Chapter text and like
 * markers live at paths built from the book and chapter ids. Every text write goes through
 * writeText, which creates missing directories, writes UTF-8 to a temp file in the target
 * directory and renames it into place. Most methods report failure through a return value or only
 * log it; copyFile and getFileIncode throw IOException instead.
 */
package com.ixrevex.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 本地文件：章节正文（每章一个文件 book/书id/章节id.txt，UTF-8）、章节点赞标记、头像图片、导入的 txt。
 * 根目录为应用的外部私有目录，不可用时用内部 files 目录。
 */
public class FileHelper {

    /**
     * Fixed at construction; this instance keeps its first choice even if shared storage becomes
     * available later.
     */
    private final File rootDir;

    public FileHelper(Context context) {
        rootDir = getRootDir(context);
    }

    private static File getRootDir(Context context) {
        File dir = context.getExternalFilesDir(null);
        // getExternalFilesDir returns null when shared storage is not available, so the internal
        // files directory is used instead.
        return dir != null ? dir : context.getFilesDir();
    }

    //章节正文文件的路径
    public String getFilePath(int bookId, int chapterId) {
        return getChapterFile(bookId, chapterId).getPath();
    }

    private File getChapterFile(int bookId, int chapterId) {
        // For example, book 12, chapter 345 gives <root>/book/12/345.txt.
        return new File(new File(new File(rootDir, "book"), String.valueOf(bookId)), chapterId + ".txt");
    }

    public boolean isExist(int bookId, int chapterId) {
        // Uses isFile, so a directory at that path does not count. A chapter appears only once
        // writeText's rename has finished.
        return getChapterFile(bookId, chapterId).isFile();
    }

    /**
     * 把章节正文写入本地文件，成功返回 ""，失败返回错误提示。
     */
    public String createLocalChapter(int bookId, int chapterId, String content) {
        File file = getChapterFile(bookId, chapterId);
        try {
            writeText(file, content);
            // An empty string means success, so callers test for emptiness rather than for null.
            return "";
        } catch (IOException e) {
            e.printStackTrace();
            return "保存章节失败，请检查存储空间是否足够";
        }
    }

    //本地书断章后保存一章
    public void saveChapter(int bookId, int chapterId, String content) {
        // Same as createLocalChapter but drops the error text, so a failed save is only logged.
        createLocalChapter(bookId, chapterId, content);
    }

    public void deleteChapter(int bookId, int chapterId) {
        // The result of delete is ignored, so a missing file is not an error.
        getChapterFile(bookId, chapterId).delete();
    }

    //记下本章已点赞
    public void chapterIsFllow(int bookId, int chapterId) {
        try {
            // An empty file is the marker; its existence alone answers chapterFllowed.
            writeText(getFllowFile(bookId, chapterId), "");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    //本章是否已点赞
    public boolean chapterFllowed(int bookId, int chapterId) {
        return getFllowFile(bookId, chapterId).exists();
    }

    private File getFllowFile(int bookId, int chapterId) {
        // A single flat folder for all books. For example, book 12, chapter 345 gives
        // <root>/fllow/12_345.
        return new File(new File(rootDir, "fllow"), bookId + "_" + chapterId);
    }

    /**
     * 把图片以 JPEG 存到 dirName/fileName，返回文件的 Uri；失败返回 null。
     */
    public Uri saveBitmap(Bitmap bitmap, String dirName, String fileName) {
        File dir = new File(rootDir, dirName);
        if (!ensureDir(dir)) {
            return null;
        }
        File file = new File(dir, fileName);
        OutputStream out = null;
        try {
            out = new FileOutputStream(file);
            // compress returns false when the bitmap cannot be written. Quality 100 is the highest
            // JPEG setting.
            if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out)) {
                return null;
            }
            out.flush();
            return Uri.fromFile(file);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            // Closed on every path. A file that was partly written before a failure is not
            // deleted.
            closeQuietly(out);
        }
    }

    /**
     * 导入 txt 用的输出文件 Uri（txt/时间.txt）；目录建不了时返回 null。
     */
    public static Uri getOutputMediaFileUri(Context context) {
        File dir = new File(getRootDir(context), "txt");
        if (!ensureDir(dir)) {
            return null;
        }
        // The name comes from local time to the second, so two calls within the same second return
        // the same Uri.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
        return Uri.fromFile(new File(dir, timeStamp + ".txt"));
    }

    //路径中的文件名（含扩展名）
    public static String getFileName(String filePath) {
        if (filePath == null) {
            return null;
        }
        // Returns everything after the last '/'. A path with no '/' comes back whole, because
        // lastIndexOf gives -1: "a/b.txt" gives "b.txt", and "c.txt" gives "c.txt".
        return filePath.substring(filePath.lastIndexOf('/') + 1);
    }

    //文本文件的编码（Java 字符集名称）
    public static String getFileIncode(File file) throws IOException {
        // detect closes the stream. A missing file still throws FileNotFoundException from the
        // constructor.
        return BookUtil.detect(new FileInputStream(file));
    }

    public static void copyFile(String srcPath, String destPath) throws IOException {
        File dest = new File(destPath);
        // ensureDir treats a null parent, as with a bare file name, as fine.
        if (!ensureDir(dest.getParentFile())) {
            throw new IOException("无法创建目录：" + dest.getParent());
        }
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(srcPath);
            out = new FileOutputStream(dest);
            // Copies in 8 KiB blocks. An existing file at the destination is overwritten, and both
            // streams are closed even when a copy fails.
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            out.flush();
        } finally {
            closeQuietly(in);
            closeQuietly(out);
        }
    }

    //先写临时文件再改名，别的线程用 isExist 判断时不会读到写了一半的章节
    private static void writeText(File file, String text) throws IOException {
        File dir = file.getParentFile();
        if (!ensureDir(dir)) {
            throw new IOException("无法创建目录：" + dir);
        }
        // The temp file is made in the same directory so renameTo stays on one file system.
        // createTempFile needs a prefix of at least three characters, and the chapter and like
        // names built here always have that many.
        File tmp = File.createTempFile(file.getName(), ".tmp", dir);
        OutputStream out = new FileOutputStream(tmp);
        try {
            // Null text is saved as an empty file.
            out.write((text == null ? "" : text).getBytes(StandardCharsets.UTF_8));
            out.flush();
        } finally {
            closeQuietly(out);
        }
        if (!tmp.renameTo(file)) {
            // The temp file is removed so no .tmp file stays behind after a failed rename.
            tmp.delete();
            throw new IOException("无法写入文件：" + file);
        }
    }

    private static boolean ensureDir(File dir) {
        if (dir == null) {
            return true;
        }
        // The mkdirs result is ignored, because it is also false when the directory already
        // exists; isDirectory decides.
        dir.mkdirs();
        return dir.isDirectory();
    }

    /**
     * Close errors are only logged, so they never replace an exception already being thrown from
     * the try block.
     */
    private static void closeQuietly(Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
