/*
 * Reading is an instance method typed by T, while writing is static and takes any Serializable, so
 * the caller must choose a T that matches what was saved under the key.
 */
package frame.storage;

import com.almetec.kdxpefb.utils.MyApplication;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * Objects kept by Java serialization in the app's files dir, one file per key
 * (files/object_cache/KEY).
 */
public class ObjectCache<T extends Serializable> {

    private static File file(String key) {
        File dir = new File(MyApplication.getInstance().getFilesDir(), "object_cache");
        // Created on every access, so the first save needs no setup. A failure to create it is not
        // reported here.
        dir.mkdirs();
        return new File(dir, key);
    }

    /** Null when nothing was saved under the key or it can't be read back. */
    @SuppressWarnings("unchecked")
    public T get(String key) {
        File f = file(key);
        if (!f.exists()) {
            return null;
        }
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(f))) {
            // The cast is unchecked, so a stored object of another type fails only later, where
            // the caller uses it as T.
            return (T) in.readObject();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static void save(String key, Serializable value) {
        // FileOutputStream truncates the old file first, so a write that fails partway leaves a
        // damaged file that get then reports as null.
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file(key)))) {
            out.writeObject(value);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
