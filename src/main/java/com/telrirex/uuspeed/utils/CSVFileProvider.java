/*
 * Empty subclass of AndroidX FileProvider; all its behavior is inherited.
 */
package com.telrirex.uuspeed.utils;

import androidx.core.content.FileProvider;

public class CSVFileProvider extends FileProvider{
}
