/*
 * Base callback for fingerprint outcomes. Every hook has an empty body, so a subclass overrides
 * only the hooks it needs, and calls to the other hooks do nothing.
 */
package com.talvenix.mss.platform.plugin.fingerprint;

import java.util.Map;

import org.apache.cordova.utils.ResponseStatusEnum;

/**
 * <p>指纹结果回调，子类按需覆写
 */

public abstract class FringerPrintResult {

    public void fringerResult(ResponseStatusEnum responseStatusEnum, String desc){
    }

    public void fingerDefeated(ResponseStatusEnum responseStatusEnum, String desc){
    }

    public void fingerNo(ResponseStatusEnum responseStatusEnum, String desc){
    }

    public void fingerSuccess(ResponseStatusEnum responseStatusEnum,Map dataMap){
    }
}
