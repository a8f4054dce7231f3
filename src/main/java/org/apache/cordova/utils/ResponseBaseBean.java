package org.apache.cordova.utils;

/**
 * What a native module answers: a status and an optional body (a Map or a String).
 */
public class ResponseBaseBean {
    private ResponseStatusEnum status = ResponseStatusEnum.RESPONSE_FAIL;
    private Object responseBody;

    public static ResponseBaseBean getSuccessBean() {
        ResponseBaseBean bean = new ResponseBaseBean();
        bean.initStatus(ResponseStatusEnum.RESPONSE_SUCCESS);
        return bean;
    }

    public void initStatus(ResponseStatusEnum status) {
        this.status = status;
    }

    public ResponseStatusEnum getStatus() {
        return status;
    }

    public void setResponseBody(Object responseBody) {
        this.responseBody = responseBody;
    }

    public Object getResponseBody() {
        return responseBody;
    }
}
