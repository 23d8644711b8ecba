package app.bitmap;

import android.content.Context;

import java.io.File;

public class CacheDirectory {
    private File cacheDir;

    /**
     * Uses the app's cache directory and creates it if it does not exist yet.
     */
    public CacheDirectory(Context context) {
        this.cacheDir = context.getCacheDir();
        if (!cacheDir.exists()) {
            cacheDir.mkdirs();
        }
    }

    public File getFile(String key) {
        return new File(cacheDir, key);
    }

}
