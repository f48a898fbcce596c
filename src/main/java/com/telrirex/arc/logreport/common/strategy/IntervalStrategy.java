/*
 * Scans the log directory for non-empty files whose names start with "test", picks a log type from
 * their content and uploads each one. Files from makeTestFile (test_<millis>.log) match this
 * filter. Files the uploader deletes are gone by the next run, while rejected ones stay and are
 * sent again.
 */
package com.telrirex.arc.logreport.common.strategy;

import android.os.Build;

import com.telrirex.arc.ArcStrategy;
import com.telrirex.arc.cat.Cat;
import com.telrirex.arc.logreport.common.manager.FileUploadManager;
import com.telrirex.arc.logreport.common.utils.FileUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

/**
 * 扫描日志目录下以"test"开头的文件，按内容判断日志类型后上传
 */
public class IntervalStrategy extends ArcStrategy {

  public IntervalStrategy() {
    keywork = "DEMO";
  }

  @Override
  public void run() {
    File[] files = new File(FileUtils.LOG_TEMP_DIR).listFiles();
    if (files == null) {
      return;
    }
    for (File file : files) {
      if (file.isFile() && file.getName().startsWith("test")) {
        if (file.length() > 0) {
          try (FileReader fr = new FileReader(file);
               BufferedReader br = new BufferedReader(fr)) {
            String line;
            // Defaults to CRASH and each later matching line overrides it; within one line NPE
            // wins because it is checked second, e.g. an OutOfBounds line followed by a NullPoint
            // line gives NPE.
            int logType = LogType.CRASH;
            while ((line = br.readLine()) != null) {
              // 一次读入一行数据
              if (line.contains(keywork)) {
                Cat.debug("[log file] find keywork:" + keywork);
              }
              if (line.contains("OutOfBounds")) {
                logType = LogType.OOB;
              }
              if (line.contains("NullPoint")) {
                logType = LogType.NPE;
              }
            }
            br.close();
            fr.close();

            // Build.SERIAL serves as the device id and the boolean result is ignored.
            FileUploadManager.uploadFile(Build.SERIAL, logType, file.getPath());
          }
          catch (FileNotFoundException e) {
            e.printStackTrace();
          }
          catch (IOException e) {
            e.printStackTrace();
          }
        }
      }
    }
  }
}
