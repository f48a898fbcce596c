/*
 * Holds a server response that carries a status, message, timestamp and error code together with a
 * list of order records.
 */
package com.telrirex.uuspeed.mvp.model.bean

data class RewardQueryListBean(val status:Int,
                               val order_list:List<Data>,
                               val message:String,
                               val timestamp:Int,
                               val error_code:String){
    /**
     * Each order record keeps its amount and pay time as strings, so these need parsing before any
     * arithmetic.
     */
    data class Data(val id:String,
                    val pay_code:String,
                    val pay_name:String,
                    val package_id:String,
                    val real_amount:String,
                    val pay_time:String)
}
