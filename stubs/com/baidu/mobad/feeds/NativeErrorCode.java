// Stand-in for the Baidu mobile ads SDK (com.baidu.mobad.feeds): why a native feed request failed.
package com.baidu.mobad.feeds;

public enum NativeErrorCode {
    LOAD_AD_FAILED
}
