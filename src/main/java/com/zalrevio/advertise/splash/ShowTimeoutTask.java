/*
 * Posted by IflySplashAd.start on 2G networks to report onFailed to the callback shortly
 * afterwards, without any ad request.
 */
package com.zalrevio.advertise.splash;

class ShowTimeoutTask implements Runnable {

    final IflySplashAd owner;

    ShowTimeoutTask(IflySplashAd owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        if (owner.callback != null) {
            owner.callback.onFailed();
        }
    }
}
