/*
 * Response object for a feedback request with a result code, message and request URL, using the
 * same success and unauthorized codes as the generic envelope but carrying no payload.
 */
package com.garsatro.photomaster.bean;

public class FeedbackBean {
    private int error_code; //结果返回码
    private String msg; //数据描述
    private String request_url;

    public boolean isSuccess(){
        // Codes 200 and 0 both mean success.
        return error_code == 200 || error_code == 0;
    }

    public boolean isUnauthorized(){
        // 401 or 10001 marks an unauthorized response, so no code is both a success and
        // unauthorized.
        return error_code == 401 || error_code == 10001;
    }

    public int getError_code() {
        return error_code;
    }

    /**
     * Returns this so calls can be chained.
     */
    public FeedbackBean setError_code(int error_code) {
        this.error_code = error_code;
        return this;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getRequest_url() {
        return request_url;
    }

    public void setRequest_url(String request_url) {
        this.request_url = request_url;
    }

    @Override
    public String toString() {
        return "{" +
                "\"error_code\":" + error_code +
                ",\"msg\":\"" + msg + '\"' +
                ",\"request_url\":\"" + request_url + '\"' +
                '}';
    }
}
