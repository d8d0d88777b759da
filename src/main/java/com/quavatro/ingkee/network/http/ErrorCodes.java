/*
 * Business error code constants, plus a helper that collapses any unrecognised code into UNKNOWN.
 */
package com.quavatro.ingkee.network.http;

/**
 * 业务异常错误码封装
 */
public class ErrorCodes {

    public static final int UNKNOWN = -1;   // 未知错误
    public static final int SUCCESS = 0;
    public static final int CANCELLED = 499;
    public static final int SERVER_ERROR = 500;

    public static final int ERROR_604 = 604;

    public static final int ERROR_10001 = 10001;

    public static final int ERROR_1101 = 1101;

    public static final int ERROR_1102 = 1102;

    public static final int ERROR_1103 = 1103;

    public static final int ERROR_1402 = 1402;

    /**
     * Returns its argument unchanged when it matches one of the listed constants, and UNKNOWN (-1)
     * otherwise. For example, 1102 returns 1102, and 404 returns -1. UNKNOWN itself also falls
     * through to -1.
     */
    public static int normalizeCode(int code) {

        switch (code) {
            case SUCCESS:
                return SUCCESS;
            case SERVER_ERROR:
                return SERVER_ERROR;
            case ERROR_604:
                return ERROR_604;
            case ERROR_10001:
                return ERROR_10001;
            case ERROR_1101:
                return ERROR_1101;
            case ERROR_1102:
                return ERROR_1102;
            case ERROR_1103:
                return ERROR_1103;
            case ERROR_1402:
                return ERROR_1402;
            case CANCELLED:
                return CANCELLED;
        }

        return UNKNOWN;
    }
}
