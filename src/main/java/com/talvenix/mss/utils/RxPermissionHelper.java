/*
 * Fetches the RxPermissions object held by an activity that implements MyPermission. It returns
 * null when the activity is null, does not implement it, or holds none.
 */
package com.talvenix.mss.utils;

import android.app.Activity;

import com.talvenix.mss.base.MyPermission;
import com.tbruyelle.rxpermissions2.RxPermissions;

public class RxPermissionHelper {
    public static RxPermissions toRxPermissions(Activity activity){
        try{
            MyPermission myPermission = (MyPermission) activity;
            if (myPermission != null){
                Object rxPermissions = myPermission.getRxPermissions();
                if (rxPermissions != null){
                    return (RxPermissions) rxPermissions;
                }
            }
        }catch (Exception e){

        }
        return null;
    }
}
