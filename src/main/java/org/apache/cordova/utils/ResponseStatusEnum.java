package org.apache.cordova.utils;

/**
 * Result states a native module reports to the page, each with the code and message the page reads.
 */
public enum ResponseStatusEnum {
    RESPONSE_SUCCESS("1", "成功"),
    RESPONSE_FAIL("0", "失败"),
    RESPONSE_LACKPARAMS("2", "缺少参数"),
    RESPONSE_PARAMERROR("3", "参数错误"),
    RESPONSE_RETURN_RESULT_NOTSURPORTFRINGERPRINT("4", "设备不支持指纹识别"),
    RESPONSE_RETURN_RESULT_NOTFRINGERPRINT("5", "未设置锁屏或指纹"),
    RESPONSE_RETURN_RESULT_FRINGERPRINTERROR("6", "指纹验证失败"),
    RESPONSE_RETURN_RESULT_NOTPERMISSIONS("7", "没有获得权限"),
    RESPONSE_RETURN_RESULT_ERRORPERMISSIONS("8", "无法申请权限");

    public final String code;
    public final String msg;

    ResponseStatusEnum(String code, String msg) {
        this.code = code;
        this.msg = msg;
    }
}
