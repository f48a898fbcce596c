/*
 * Declares a public class that has no fields, constructors or methods.
 */
package com.telrirex.uuspeed.utils;


public class MobileSignalUtil {

}
