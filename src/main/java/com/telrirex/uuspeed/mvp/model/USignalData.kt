/*
 * Mutable signal record; every field has a default, so USignalData() needs no arguments.
 */
package com.telrirex.uuspeed.mvp.model

data class USignalData(var subId:Int = -1, var networkType:Int =0, var networkName:String = "UNKNOWN", var level:Int = 0, var active:Boolean = false, var dbm:Int = 99, var is_gsm:Boolean = false, var carrier:String="UNKNOWN")
