package org.apache.cordova.utils;

import org.apache.cordova.CallbackContext;
import org.json.JSONArray;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

/**
 * The app's plug-in layer on Cordova's CordovaPlugin: a plug-in names a module class in classPath
 * and cordovaExecute runs the module method named like the action with
 * (activity, args, ResponseCallback). Callbacks kept with addCallback are answered later by id.
 */
public class CordovaPlugin extends org.apache.cordova.CordovaPlugin {
    protected String classPath;
    private final Map<String, CallbackContext> keptCallbacks = new HashMap<>();

    public void cordovaExecute(String action, JSONArray args, CallbackContext callbackContext) {
        try {
            Class<?> moduleClass = Class.forName(classPath);
            for (Method method : moduleClass.getMethods()) {
                if (method.getName().equals(action) && method.getParameterTypes().length == 3) {
                    method.invoke(moduleClass.newInstance(), cordova.getActivity(), args,
                            new ResponseCallback(callbackContext));
                    return;
                }
            }
            callbackContext.error("没有此方法: " + action);
        } catch (Exception e) {
            callbackContext.error(e.toString());
        }
    }

    public void addCallback(CallbackContext callbackContext) {
        keptCallbacks.put(callbackContext.getCallbackId(), callbackContext);
    }

    public void responseCordova(String callbackId, ResponseBaseBean bean) {
        CallbackContext callbackContext = keptCallbacks.remove(callbackId);
        if (callbackContext == null) {
            callbackContext = new CallbackContext(callbackId, webView);
        }
        new ResponseCallback(callbackContext).resultCallback(bean);
    }
}
