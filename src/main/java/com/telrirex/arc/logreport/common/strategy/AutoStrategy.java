/*
 * Strategy whose run method does nothing, so nothing is uploaded.
 */
package com.telrirex.arc.logreport.common.strategy;

import com.telrirex.arc.ArcStrategy;

public class AutoStrategy extends ArcStrategy {

  @Override
  public void run() {
  }
}
