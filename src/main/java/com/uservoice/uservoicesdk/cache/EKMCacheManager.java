package com.uservoice.uservoicesdk.cache;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;

import com.jakewharton.disklrucache.DiskLruCache;
import com.uservoice.uservoicesdk.util.LogUtils;

import java.io.File;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.io.ObjectOutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class EKMCacheManager {
    private static final String TAG = EKMCacheManager.class.getSimpleName();
    private static ExecutorService mFixedThreadPool = Executors.newFixedThreadPool(10);

    private static final String CACHE_DIR_NAME = "articles";
    private static final int VALUES_PER_KEY = 1;
    // LRU cache limit size is 10MB
    private static final int CACHE_SIZE_LIMIT = 10 * 1024 * 1024;
    private static DiskLruCache sDiskLruCache;

    /**
     * Save the cache data to disk
     */
    public static void saveCache(Context context, final String key, final String data) {
        // A null key or value is ignored. The cache is taken on the calling thread, but the write
        // runs on the shared pool, so a get() made right after this may not see it.
        if (key == null || data == null) {
            LogUtils.v(TAG, "saveCache abort!");
            return;
        }
        final DiskLruCache diskLruCache = getAvailableDiskLruCache(context);
        if (diskLruCache == null) {
            LogUtils.w(TAG, "Invalid disk LRU cache instance!");
            return;
        }

        try {
            mFixedThreadPool.execute(new Runnable() {

                @Override
                public void run() {
                    try {
                        String diskKey = hashKeyForDisk(key);
                        // Create a new cache entry editor
                        DiskLruCache.Editor editor = diskLruCache.edit(diskKey);
                        // edit() returns null when the entry is already being edited. In that case
                        // the write is skipped without error, but flush() still runs.
                        if (editor != null) {
                            ObjectOutputStream os = new ObjectOutputStream(editor.newOutputStream(0));
                            os.writeObject(data);
                            os.close();
                            // Update journal
                            editor.commit();
                        }

                        // Remove eldest cache entries
                        diskLruCache.flush();
                    } catch (IOException e) {
                        LogUtils.w(TAG, "Unable to write data to cache!", e);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Get the cache data from disk
     */
    public static String get(Context context, String key) {
        // Returns null when no cache can be opened, when the key has no entry, or when reading
        // fails.
        String cacheData = null;

        DiskLruCache diskLruCache = getAvailableDiskLruCache(context);
        if (diskLruCache == null) {
            LogUtils.w(TAG, "Invalid disk LRU cache instance!");
            return null;
        }

        try {
            String diskKey = hashKeyForDisk(key);
            // Read the cached data from disk
            DiskLruCache.Snapshot snapshot = null;
            if ((snapshot = diskLruCache.get(diskKey)) != null) {
                ObjectInputStream is = new ObjectInputStream(snapshot.getInputStream(0)) {
                    // Only java.lang.String may be deserialized. Any other class name in the
                    // entry, or any proxy class, aborts reading with InvalidClassException; that
                    // is logged and get() returns null.
                    @Override
                    protected Class<?> resolveClass(ObjectStreamClass desc)
                            throws IOException, ClassNotFoundException {
                        if (!String.class.getName().equals(desc.getName())) {
                            throw new InvalidClassException(desc.getName(), "Unexpected class in cache entry");
                        }
                        return super.resolveClass(desc);
                    }

                    @Override
                    protected Class<?> resolveProxyClass(String[] interfaces)
                            throws IOException, ClassNotFoundException {
                        throw new InvalidClassException("Unexpected proxy class in cache entry");
                    }
                };
                try {
                    cacheData = (String) is.readObject();
                } finally {
                    is.close();
                }
            }
        } catch (IOException e) {
            LogUtils.w(TAG, "Unable to get data from cache!", e);
        } catch (ClassNotFoundException e) {
            LogUtils.w(TAG, "Unable to get data from cache!", e);
        }

        return cacheData;
    }

    /**
     * Get available LRU cache
     * @return a valid instance of the DiskLruCache
     */
    private static synchronized DiskLruCache getAvailableDiskLruCache(Context context) {
        // The external cache dir is tried first. The internal cache dir is used if external
        // storage is not usable, if getExternalCacheDir() returns null, or if opening fails there.
        // The result is null only when both fail. The instance is opened once and then shared, so
        // all reads and writes go through one journal.
        if (sDiskLruCache != null && !sDiskLruCache.isClosed()) {
            return sDiskLruCache;
        }
        DiskLruCache diskLruCache = null;

        // The app version code is passed to open(), which ties entries to the installed version.
        int versionCode = getAppVersion(context);

        // Check if media is mounted or storage is built-in, if so, try and use external cache dir
        // otherwise use internal cache dir
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) ||
                !Environment.isExternalStorageRemovable()) {
            LogUtils.v(TAG, "Open LRU cache from external storage...");
            try {
                String cachePath = context.getExternalCacheDir().getPath();
                File cacheDir = new File(cachePath + File.separator + CACHE_DIR_NAME);
                if (!cacheDir.exists()) {
                    cacheDir.mkdirs();
                }
                diskLruCache = DiskLruCache.open(cacheDir, versionCode, VALUES_PER_KEY,
                        CACHE_SIZE_LIMIT);
            } catch (IOException e) {
                LogUtils.w(TAG, "Open disk LRU cache failed!", e);
                diskLruCache = null;
            } catch (Exception e) {
                LogUtils.w(TAG, "Something goes wrong!", e);
                diskLruCache = null;
            }
        }
        if (diskLruCache == null) {
            LogUtils.v(TAG, "Open LRU cache from internal storage...");
            try {
                String cachePath = context.getCacheDir().getPath();
                File cacheDir = new File(cachePath + File.separator + CACHE_DIR_NAME);
                if (!cacheDir.exists()) {
                    cacheDir.mkdirs();
                }
                diskLruCache = DiskLruCache.open(cacheDir, versionCode, VALUES_PER_KEY,
                        CACHE_SIZE_LIMIT);
            } catch (IOException e) {
                LogUtils.w(TAG, "Open disk LRU cache failed!", e);
                diskLruCache = null;
            } catch (Exception e) {
                LogUtils.w(TAG, "Something goes wrong!", e);
                diskLruCache = null;
            }
        }

        sDiskLruCache = diskLruCache;
        return diskLruCache;
    }

    private static int getAppVersion(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Falls back to 1 when the package cannot be found.
        return 1;
    }

    /**
     * A hashing method that changes a string (like a URL) into a hash suitable
     * for using as a disk filename.
     * 
     * @param key The key used to store the file
     */
    private static String hashKeyForDisk(String key) {
        // MD5 gives 16 bytes, which become 32 lowercase hex characters and are usable as a file
        // name. If MD5 is unavailable, the decimal 32-bit hashCode is used instead; it may be
        // negative and so start with "-".
        String cacheKey;
        try {
            final MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(key.getBytes());
            cacheKey = bytesToHexString(digest.digest());
        } catch (NoSuchAlgorithmException e) {
            cacheKey = String.valueOf(key.hashCode());
        }
        return cacheKey;
    }

    private static String bytesToHexString(byte[] bytes) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < bytes.length; i++) {
            String hex = Integer.toHexString(0xFF & bytes[i]);
            // toHexString drops leading zeros, so byte 0x0A gives "a". It is padded to "0a" to
            // keep exactly two characters per byte.
            if (hex.length() == 1) {
                builder.append('0');
            }
            builder.append(hex);
        }
        return builder.toString();
    }

}
