package com.telrirex.uuspeed.utils

import android.content.Context
import android.content.SharedPreferences

import com.telrirex.uuspeed.UUSpeedApplication

import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/**
 * A property stored in the app's one preferences file under key, with default while nothing is
 * stored. The file is reached through UUSpeedApplication.context on every get and set, so the
 * delegate can be declared before the application or an activity is created. Holds String,
 * Boolean, Int, Long and Double (a Double is kept as its raw long bits).
 */
class Preference<T>(private val key: String, private val default: T) : ReadWriteProperty<Any?, T> {

    companion object {
        /**
         * Java readers (TopResultRankAdapter, AchievementAdapter) open this file by name.
         */
        const val FILE_NAME = "uuspeed_mvp_file"

        private val prefs: SharedPreferences
            get() = UUSpeedApplication.context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE)
    }

    override fun getValue(thisRef: Any?, property: KProperty<*>): T = read()

    override fun setValue(thisRef: Any?, property: KProperty<*>, value: T) = write(value)

    @Suppress("UNCHECKED_CAST")
    private fun read(): T = with(prefs) {
        when (default) {
            is String -> getString(key, default)
            is Boolean -> getBoolean(key, default)
            is Int -> getInt(key, default)
            is Long -> getLong(key, default)
            is Double -> java.lang.Double.longBitsToDouble(getLong(key, java.lang.Double.doubleToRawLongBits(default)))
            else -> throw IllegalArgumentException("Preference $key: unsupported type")
        } as T
    }

    private fun write(value: T) = with(prefs.edit()) {
        when (value) {
            is String -> putString(key, value)
            is Boolean -> putBoolean(key, value)
            is Int -> putInt(key, value)
            is Long -> putLong(key, value)
            is Double -> putLong(key, java.lang.Double.doubleToRawLongBits(value))
            else -> throw IllegalArgumentException("Preference $key: unsupported type")
        }.apply()
    }
}
