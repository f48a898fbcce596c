/*
 * Holds one IP address's location record as plain strings: country, area, region, city and county
 * names each paired with its id, plus ISP and add time.
 */
package com.telrirex.uuspeed.mvp.model.bean

data class UData(val add_time:String,
                 val area:String,
                 val area_id:String,
                 val city:String,
                 val city_id:String,
                 val country:String,
                 val country_id:String,
                 val county:String,
                 val county_id:String,
                 val id:String,
                 val ip:String,
                 val isp:String,
                 val isp_id:String,
                 val region:String,
                 val region_id:String)
