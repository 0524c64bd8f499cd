/*
 * Exercises FileManager and StorageUtils against internal and external storage, setting the
 * external storage state and the write permission through Robolectric shadows. The first test
 * works with external storage mounted. The second works with it removed, where external writes
 * fail and the cache dir stays internal.
 */
package com.dalrodex.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.Environment;

import com.dalrodex.utils.tools.StorageUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;

/* J19: the game's files on internal and external storage, the cache dir and copying. */
@RunWith(RobolectricTestRunner.class)
public class FileManagerTest {

    private final Application mApp = RuntimeEnvironment.getApplication();

    @Test
    public void filesAreWrittenReadAndCopiedOnBothStorages() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Writing slot1.txt twice: the second write replaces the content rather than appending, so
        // the read gives "lv=4".
        assertTrue(FileManager.writeInternalFile(mApp, "saves/slot1.txt", "level=3"));
        assertTrue(FileManager.writeInternalFile(mApp, "saves/slot1.txt", "lv=4"));
        assertEquals("lv=4", FileManager.readInternalFile(mApp, "saves/slot1.txt"));
        // "/saves/slot1.txt" with a leading slash resolves to the same path as without it, and
        // true selects internal storage under getFilesDir.
        assertEquals(new File(mApp.getFilesDir(), "saves/slot1.txt"), FileManager.getFile(mApp, "/saves/slot1.txt", true));
        // A missing file reads as null, not as an empty string.
        assertNull(FileManager.readInternalFile(mApp, "saves/missing.txt"));

        // The write succeeds even though the nested shots/a folders did not exist before.
        assertTrue(FileManager.writeExternalFile(mApp, "shots/a/b.txt", "external"));
        assertEquals("external", FileManager.readExternalFile(mApp, "shots/a/b.txt"));
        File external = new File(mApp.getExternalFilesDir(null), "shots/a/b.txt");
        // false selects external storage, under getExternalFilesDir(null).
        assertEquals(external, FileManager.getFile(mApp, "shots/a/b.txt", false));

        // the cache dir is on external storage only with the write permission
        assertEquals(mApp.getCacheDir(), StorageUtils.getCacheDirectory(mApp));
        shadowOf(mApp).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File cacheDir = StorageUtils.getCacheDirectory(mApp);
        // With the permission, the cache dir is Android/data/<package>/cache under external
        // storage, here for the test app's package.
        assertEquals(new File(Environment.getExternalStorageDirectory(), "Android/data/com.example.barcaDash/cache"), cacheDir);
        assertTrue(new File(cacheDir, ".nomedia").exists());
        StorageUtils.copy(external, new File(cacheDir, "b.txt"));
        // 8 bytes, the length of "external", copied from the external file.
        assertEquals(8, new File(cacheDir, "b.txt").length());
    }

    @Test
    public void withoutExternalStorageFilesFallBackToInternal() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        shadowOf(mApp).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // MEDIA_REMOVED makes the external write fail even with the permission granted.
        assertFalse(FileManager.writeExternalFile(mApp, "shots/b.txt", "x"));
        assertNull(FileManager.readExternalFile(mApp, "shots/b.txt"));
        // The two-argument getFile returns null here, while passing false gives a path under the
        // files dir instead.
        assertNull(FileManager.getFile(mApp, "shots/b.txt"));
        assertEquals(new File(mApp.getFilesDir(), "shots/b.txt"), FileManager.getFile(mApp, "shots/b.txt", false));
        // The permission alone is not enough: without mounted storage, the cache dir is the
        // internal one.
        assertEquals(mApp.getCacheDir(), StorageUtils.getCacheDirectory(mApp));
    }
}
