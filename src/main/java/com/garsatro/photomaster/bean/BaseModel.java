/*
 * Generic response envelope holding a numeric result code, a payload of type T and a message;
 * callers check the code through isSuccess and isUnauthorized before reading the payload.
 */
package com.garsatro.photomaster.bean;

/**
 * 基类实体对象
 */
public class BaseModel<T> {
    private int error_code; //结果返回码
    private T data; //返回数据
    private String msg; //数据描述

    public boolean isSuccess(){
        // Both 200 and 0 count as success, so either code convention is accepted.
        return error_code == 200 || error_code == 0;
    }

    public boolean isUnauthorized(){
        return error_code == 401 || error_code == 10001;
    }

    public int getCode() {
        return error_code;
    }

    public BaseModel<T> setCode(int code) {
        this.error_code = code;
        return this;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }

    public String getInfo() {
        return msg;
    }

    public void setInfo(String info) {
        this.msg = info;
    }

    @Override
    public String toString() {
        // Builds JSON-like text by concatenation; data is inserted through its own toString rather
        // than serialized.
        return "{" +
                "\"error_code\":" + error_code +
                ",\"msg\":\"" + msg + '\"' +
                ",\"data\":" + data + "\""+
                '}';
    }
}
