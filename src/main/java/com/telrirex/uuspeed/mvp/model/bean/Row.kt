/*
 * Holds a named region row with a total and its Children entries.
 */
package com.telrirex.uuspeed.mvp.model.bean

data class Row(val children:List<Children>,
               val name:String,
              val region_name:String,
               val total:String)
