/*
 * Holds the status block shared by every API response; subclasses add their own data beside it.
 */
package cn.midaria.bean;

/**
 * 接口返回的基类：{"status":{"success":true,"code":200,"message":"..."}, ...数据}
 * getStatus()、getError()、getHeader() 都是这一个状态对象
 */
public class BaseResponse {

    /**
     * There is no setter, and all three getters return this one object, so a reply without a
     * status leaves each of them null.
     */
    private Status status;

    public Status getStatus() {
        return status;
    }

    public Status getError() {
        return status;
    }

    public Status getHeader() {
        return status;
    }

    /**
     * Fields left unset read as false, 0 and null.
     */
    public static class Status {
        private boolean success;
        private int code;
        private String message;

        public boolean isSuccess() {
            return success;
        }

        public int getCode() {
            return code;
        }

        public String getMessage() {
            return message;
        }
    }
}
