/*
 * Keeps one process-wide LruCache of Bitmaps keyed by String and measured in kilobytes, so least
 * recently used entries are evicted once the total passes the limit. getInstance builds it lazily
 * with double-checked locking, and callers use the cache through getLru.
 */
package app.melsavik.com.zaik_ar.model;

import android.graphics.Bitmap;
import android.util.LruCache;

public class Cache {

    private static volatile Cache Instance;
    private LruCache<String, Bitmap> lru;

    private Cache() {
        // an eighth of the app's heap, counted in kilobytes
        int cacheSize = (int) (Runtime.getRuntime().maxMemory() / 1024 / 8);
        lru = new LruCache<String, Bitmap>(cacheSize) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                // Must use the same unit as cacheSize; e.g. a 4,000,000-byte bitmap counts as
                // 3906, against a limit of 32768 on a 256 MB heap.
                return bitmap.getByteCount() / 1024;
            }
        };
    }

    public static Cache getInstance() {
        // volatile lets this unlocked check see a fully built Cache, and the second check inside
        // the lock stops two threads from each creating one.
        if (Instance == null) {
            synchronized (Cache.class) {
                if (Instance == null) {
                    Instance = new Cache();
                }
            }
        }
        return Instance;
    }

    public LruCache<String, Bitmap> getLru() {
        return lru;
    }
}
