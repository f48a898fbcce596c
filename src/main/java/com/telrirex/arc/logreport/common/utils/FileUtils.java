/*
 * Creates and hashes the log files handled by the upload path. makeTestFile writes a new
 * test_<millis>.log under LOG_TEMP_DIR, the directory IntervalStrategy scans. getMd5ByFile gives
 * the hex digest that FileUploadManager sends with each upload.
 */
package com.telrirex.arc.logreport.common.utils;

import android.os.Environment;

import com.telrirex.arc.cat.Cat;
import com.telrirex.arc.logreport.common.ArcInfo;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 操作文件工具类
 */
public class FileUtils {
  /**
   * Resolved once at class load from external storage; the trailing slash lets file names be
   * appended directly.
   */
  public static String LOG_TEMP_DIR = Environment.getExternalStorageDirectory().toString() + "/uuspeed/log/";

  private FileUtils() {
  }

  /**
   * 生成测试文件"测试任务信息 + 测试Log"
   */
  public static File makeTestFile(ArcInfo arcInfo, String testType, String log) {
    // The same millisecond timestamp goes into the file name and the first line, and the writer
    // appends, so two calls in one millisecond write into one file.
    String createTime = System.currentTimeMillis() + "";
    FileWriter fileWriter = null;
    try {
      File file = new File(LOG_TEMP_DIR + "test_" + createTime + ".log");
      if (!file.getParentFile().exists()) {
        file.getParentFile().mkdirs();
      }
      if (!file.exists()) {
        file.createNewFile();
      }
      fileWriter = new FileWriter(file, true);
      fileWriter.write("At:" + createTime + "\n");
      if (arcInfo != null) {
        fileWriter.write(arcInfo.toString() + "\n");
      }
      fileWriter.write(testType + "\n");
      fileWriter.write(log);
      fileWriter.close();
      return file;
    }
    catch (Exception e) {
      // Any failure returns null, so callers must check the result.
      if (Cat.DEBUG) {
        e.printStackTrace();
      }
      if (fileWriter != null) {
        try {
          fileWriter.close();
        }
        catch (IOException ignored) {
        }
      }
      return null;
    }
  }

  /**
   * 生成指定文件的md5码
   *
   * @return 文件的md5码
   */
  public static String getMd5ByFile(File file) {
    // Stays empty for a null or missing file or on any failure; only a complete read replaces it
    // with a digest.
    String value = "";
    RandomAccessFile randomAccessFile = null;
    try {
      MessageDigest md = MessageDigest.getInstance("MD5");
      if (file == null) {
        return value;
      }
      if (!file.exists()) {
        return value;
      }
      randomAccessFile = new RandomAccessFile(file, "r");

      // Reads in 5 MiB chunks, allocating this buffer on every call whatever the file size.
      byte[] buf = new byte[5 * 1024 * 1024];
      int len;
      while ((len = randomAccessFile.read(buf)) != -1) {
        md.update(buf, 0, len);
      }
      BigInteger bi = new BigInteger(1, md.digest());
      value = bi.toString(16);
      // BigInteger drops leading zeros, so a digest whose first byte is 0x0a prints as 31 hex
      // characters and gets one "0" prepended to reach 32.
      while (value.length() < 32) {
        value = "0" + value;
      }
    }
    catch (NoSuchAlgorithmException e) {
      e.printStackTrace();
    }
    catch (FileNotFoundException e) {
      e.printStackTrace();
    }
    catch (IOException e) {
      e.printStackTrace();
    }
    finally {
      if (randomAccessFile != null) {
        try {
          randomAccessFile.close();
        }
        catch (IOException e) {
          e.printStackTrace();
        }
      }
    }
    return value;
  }

}
