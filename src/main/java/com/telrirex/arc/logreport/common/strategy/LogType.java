/*
 * Integer log-type codes chosen from file content and sent as the upload's logType.
 */
package com.telrirex.arc.logreport.common.strategy;

public class LogType {

  /**
   * 崩溃log
   */
  public static final int CRASH = 3;
  /**
   * 空指针log
   */
  public static final int NPE = 2;
  /**
   * 越界log
   */
  public static final int OOB = 1;
}
