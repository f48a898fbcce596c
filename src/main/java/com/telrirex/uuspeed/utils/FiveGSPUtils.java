/*
 * Detects whether the phone reports a 5G NR connection by reading telephony state through
 * reflection. It gets the ServiceState from TelephonyManager and walks that object's declared
 * methods. An NR status getter answers directly, while getNetworkRegistrationInfo is followed down
 * to its data-specific info, whose text is searched for NR availability. If neither decides,
 * Huawei and Honor devices on API 29 or later are checked through getHwNetworkType. Any failure
 * yields false.
 */
package com.telrirex.uuspeed.utils;

import android.content.Context;
import android.os.Build;
import android.telephony.ServiceState;
import android.telephony.TelephonyManager;

import com.orhanobut.logger.Logger;

import java.lang.reflect.Method;

public class FiveGSPUtils {
    public static boolean isNRConnected(Context context) {
        try {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            //获取ServiceState实例
            Method method_getServiceState = Class.forName(telephonyManager.getClass().getName()).getDeclaredMethod("getServiceState");
            Object obj_ServiceState = method_getServiceState.invoke(telephonyManager);

            //获取NrStatus方法,获取NrState
            Class clazz_serviceState = Class.forName(obj_ServiceState.getClass().getName());
            // Declared methods come back in no guaranteed order, so whichever matching method is
            // met first decides the result.
            Method[] methods_serviceState = clazz_serviceState.getDeclaredMethods();

            Object obj_networkobj;
            for (Method method : methods_serviceState){
                if (method.getName().equals("getNrStatus") || method.getName().equals("getNrState")){
                    method.setAccessible(true);
                    int nrState = (int) method.invoke(obj_ServiceState,new Object[]{});
                    Logger.d("nrStatus:"+nrState);
                    // Returns at once, true only for status 3, so the registration-info path is
                    // not reached after this branch runs.
                    return nrState == 3;

                }else if (method.getName().equals("getNetworkRegistrationInfo")){
                    // domain 2 = packet switched, transport type 1 = WWAN
                    obj_networkobj = method.invoke(obj_ServiceState,new Object[]{2,1});
                    Method[] methods_networkobj = Class.forName(obj_networkobj.getClass().getName()).getDeclaredMethods();
                    for (Method method1 : methods_networkobj){
                        if (method1.getName().equals("getDataSpecificInfo")){
                            // The data-specific info may be null, in which case this registration
                            // entry is skipped.
                            Object obj_dataspec = method1.invoke(obj_networkobj,new Object[]{});
                            if (obj_dataspec != null){
                                String msg = "";
                                Method[] methods_dataspec = Class.forName(obj_dataspec.getClass().getName()).getDeclaredMethods();
                                for (Method method2 : methods_dataspec){
                                    if (method2.getName().equals("toString")){
                                        msg = (String) method2.invoke(obj_dataspec,new Object[]{});
                                    }
                                }
                                Logger.d(" msg:"+msg);
                                // Matches on the toString text of the data-specific info, so it
                                // depends on that exact "isNrAvailable = true" wording.
                                if (msg.contains("isNrAvailable = true")){
                                    return true;
                                }
                            }
                        }
                    }

                }

            }
            
            //华为的判断
            if((Tools.Companion.getInstance().getDeviceManufacturer().toLowerCase().equals("huawei") || Tools.Companion.getInstance().getDeviceManufacturer().toLowerCase().equals("honor")) && Build.VERSION.SDK_INT >= 29){
                Logger.d("found HwNetworkType");
                // Reuses the ServiceState fetched above. A missing method on other builds throws
                // and ends in false.
                Method get_hw_type = ServiceState.class.getMethod("getHwNetworkType");
                get_hw_type.setAccessible(true);
                int type = (int) get_hw_type.invoke(obj_ServiceState,new Object[]{});
                Logger.d(" type:"+type);
                // Only a type value of 20 counts as NR here.
                if(type == 20){
                    return true;
                }

            }
        } catch (Exception e) {
            // Catches every reflection failure, including a null ServiceState, and falls through
            // to false.
            e.printStackTrace();
            Logger.d(e);
        }
        return false;
    }
}
