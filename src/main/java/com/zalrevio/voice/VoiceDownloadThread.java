/*
 * Background thread that takes the parent directory of the given file path and passes it to
 * FileUtils.deleteDirs; for example, /a/b/c.ogg gives /a/b.
 */
package com.zalrevio.voice;

import com.zalrevio.tools.FileUtils;

import java.io.File;

final class VoiceDownloadThread extends Thread {
    final VoiceBroadcaster owner;
    final String path;

    VoiceDownloadThread(VoiceBroadcaster broadcaster, String path) {
        owner = broadcaster;
        this.path = path;
    }

    @Override
    public void run() {
        File cacheDir = new File(path).getParentFile();
        FileUtils.deleteDirs(cacheDir);
    }
}
