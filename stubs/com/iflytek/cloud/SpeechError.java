// Stand-in for the iFlytek speech SDK (com.iflytek.cloud): the error handed to SynthesizerListener.onCompleted.
package com.iflytek.cloud;

public class SpeechError extends Exception {
    private final int errorCode;

    public SpeechError(int errorCode, String description) {
        super(description);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
