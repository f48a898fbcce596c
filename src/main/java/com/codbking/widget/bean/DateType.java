package com.codbking.widget.bean;

/**
 * Which wheels a DatePickDialog shows: TYPE_YMD is year, month and day.
 */
public enum DateType {
    TYPE_YMD
}
