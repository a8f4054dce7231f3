package com.talvenix.mss.base;

import com.tbruyelle.rxpermissions2.RxPermissions;

/**
 * An activity that keeps one RxPermissions for the plug-ins it hosts (see RxPermissionHelper).
 */
public interface MyPermission {
    RxPermissions getRxPermissions();
}
