package app.bitmap;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;

public class BitmapCache {

    public Context context;

    public CacheDirectory directory;

    public HashMap<String, Bitmap> memoryCache = new HashMap<>();

    public BitmapCache(Context context) {
        this.context = context;

        this.directory = new CacheDirectory(context);
    }

    /**
     * Keys become the decimal text of String.hashCode, so two keys with equal hashes share one
     * memory entry and one file; a negative hash gives a name like "-42".
     */
    private String hashKey(String key) {
        return String.valueOf(key.hashCode());
    }

    public Bitmap getBitmap(String key) {
        String hashed = hashKey(key);
        if (memoryCache.containsKey(hashed)) {
            return memoryCache.get(hashed);
        }
        return null;
    }

    public String getFileUri(String key) {
        String hashed = hashKey(key);
        File file = directory.getFile(hashed);

        return Uri.fromFile(file).toString();
    }

    /**
     * Checks only the file on disk, not memoryCache; a null key counts as absent.
     */
    public boolean hasBitmap(String key) {
        if (key == null) return false;
        String hashed = hashKey(key);

        File file = directory.getFile(hashed);
        return file.exists();
    }

    /**
     * The bitmap goes into memory before the file is written, so it stays in memory if the JPEG
     * write fails; the URI is returned either way.
     */
    public String saveBitmap(String key, Bitmap bitmap) {
        String hashed = hashKey(key);

        memoryCache.put(hashed, bitmap);

        File file = directory.getFile(hashed);

        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return Uri.fromFile(file).toString();
    }

    public void putInMemory(String key, Bitmap bitmap) {
        String hashed = hashKey(key);
        memoryCache.put(hashed, bitmap);
    }

}
