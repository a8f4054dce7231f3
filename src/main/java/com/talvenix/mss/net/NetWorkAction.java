/*
 * Enum of network endpoints, each holding its relative request path in functionName.
 */
package com.talvenix.mss.net;

public enum NetWorkAction {

    BASEIMAGE_URL("/mobile/common/baseImage"); // 获取图片基础路径

    public String functionName;

    NetWorkAction(String functionName) {
        this.functionName = functionName;
    }
}
