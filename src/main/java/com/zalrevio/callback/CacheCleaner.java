/*
 * A static map keeps one Archive per path. openArchive fills the map on first use, and clearCache
 * closes every cached ZipFile and empties the map. Both methods are synchronized on the class, but
 * getStream is not. Streams from an Archive read through its ZipFile, so clearCache must run only
 * after reading has finished. A path that fails to open still returns an Archive, whose getStream
 * gives null.
 */
package com.zalrevio.callback;

import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Keeps the voice archives (zip files) open while a broadcast plays; clearCache closes them.
 */
public class CacheCleaner {

    private static final HashMap<String, Archive> archives = new HashMap<String, Archive>();

    public static synchronized Archive openArchive(String path) {
        Archive archive = archives.get(path);
        // Only the first call for a path opens the file; later calls return the same Archive and
        // ZipFile.
        if (archive == null) {
            ZipFile zip = null;
            try {
                // A missing or unreadable file throws here, leaving zip null.
                zip = new ZipFile(path);
            } catch (IOException e) {
                e.printStackTrace();
            }
            archive = new Archive(zip);
            // A missing archive is not kept, so it is looked for again once downloaded.
            if (zip != null) {
                archives.put(path, archive);
            }
        }
        return archive;
    }

    public static synchronized void clearCache() {
        for (Archive archive : archives.values()) {
            // Closing a ZipFile also ends any stream still open from it.
            archive.close();
        }
        // Emptying the map makes the next openArchive reopen from disk.
        archives.clear();
    }

    public static class Archive {
        private final ZipFile zip;

        Archive(ZipFile zip) {
            this.zip = zip;
        }

        /**
         * The entry of that name, at the top of the archive or inside its folder; null when the
         * archive or the entry is missing.
         */
        public InputStream getStream(String entryName) {
            if (zip == null) {
                return null;
            }
            try {
                // The exact name is tried first, which covers entries at the top of the archive.
                ZipEntry entry = zip.getEntry(entryName);
                if (entry == null) {
                    Enumeration<? extends ZipEntry> entries = zip.entries();
                    while (entries.hasMoreElements()) {
                        ZipEntry e = entries.nextElement();
                        // The "/" prefix keeps whole-name matches only: "a.mp3" matches
                        // "voice/a.mp3" but not "xa.mp3"; the first match in entry order wins.
                        if (e.getName().endsWith("/" + entryName)) {
                            entry = e;
                            break;
                        }
                    }
                }
                return entry == null ? null : zip.getInputStream(entry);
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }
        }

        /**
         * Package-private; in this code only clearCache calls it.
         */
        void close() {
            try {
                if (zip != null) {
                    zip.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
