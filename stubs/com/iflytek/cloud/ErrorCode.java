// Stand-in for the iFlytek speech SDK (com.iflytek.cloud): the result codes the voice code checks.
package com.iflytek.cloud;

public class ErrorCode {
    public static final int SUCCESS = 0;
    /** Reported by this stand-in when it is asked to speak an empty text. */
    public static final int ERROR_EMPTY_TEXT = 1;
}
