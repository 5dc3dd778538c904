/*
 * Initializes Vitamio with libarm.so from the app's private "lib" directory and posts the result
 * to the plugin's handler as message 1 (failure) or 2 (success).
 */
package com.zalrevio.video;

import io.vov.vitamio.Vitamio;

class VitamioInitTask implements Runnable {
    final VideoPlugin viboo;
    VitamioInitTask(VideoPlugin videoPlugin) {
        this.viboo = videoPlugin;
    }

    @Override
    public void run() {
        boolean initResult = false;
        try {
            String libdir = viboo.context.getDir("lib", 0).getAbsolutePath();
            String libPath = libdir +  "/libarm.so";
            initResult = Vitamio.initialize(viboo.context, libPath);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (!initResult) {
            viboo.handler.sendEmptyMessage(1);
        } else {
            viboo.handler.sendEmptyMessage(2);
        }
    }
}
