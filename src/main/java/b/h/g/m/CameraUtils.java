/*
 * Tracks capture requests by integer id, mapping each id to an output file and a video flag, and
 * copies captures into the media gallery. registerNewFile reserves an id and a file, and getFile,
 * isVideo and isRegistered look them up later, so a caller must register an id before querying it.
 * A gallery copy creates a fresh file, copies the source into it and asks the media scanner to
 * index it, then deletes the copy if either step throws.
 */
package b.h.g.m;

import android.content.Context;
import android.content.pm.PackageManager;
import android.media.MediaScannerConnection;
import android.media.MediaScannerConnection.OnScanCompletedListener;

import androidx.core.util.Pair;

import com.vk.core.util.AppContextHolder;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.HashMap;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

public class CameraUtils {
    /**
     * Ids start at 100 and increase by one per registration, and getAndIncrement hands out
     * distinct ids even when called from several threads.
     */
    private static final AtomicInteger nextId = new AtomicInteger(100);
    /**
     * Both maps use the same id as key and are filled together in registerNewFile.
     */
    private static final HashMap<Integer, File> fileById = new HashMap<>();
    private static final HashMap<Integer, Boolean> videoFlags = new HashMap<>();

    // Reserves a new id and output file for a capture request.
    public static Pair<Integer, File> registerNewFile(boolean isVideo) {
        // The first call receives 100 and the next call receives 101.
        int ID = nextId.getAndIncrement();
        File out;

        if (isVideo) {
            out = FileUtils.createVideoFile();
        } else {
            out = FileUtils.createPhotoFile();
        }
        fileById.put(ID, out);
        videoFlags.put(ID, isVideo);
        return new Pair<>(ID, out);
    }

    public static File getFile(int id) {
        return fileById.get(id);
    }

    /**
     * Any exception from starting the scan is swallowed, so a failed scan is silent. Callers here
     * pass a null listener.
     */
    public static void scanFile(Context context, File file, OnScanCompletedListener listener) {
        try {
            MediaScannerConnection.scanFile(context, new String[]{file.getAbsolutePath()}, null, listener);
        } catch (Exception ignored) {
        }

    }

    public static boolean hasCamera() {
        PackageManager mPackageManager = AppContextHolder.context.getPackageManager();
        // Either the rear-camera feature or the any-camera feature counts as having a camera.
        return mPackageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA) || mPackageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY);
    }

    private static void saveToGallery(File photo) {
        File out = FileUtils.createPhotoFile();

        try {
            FileUtils.copyFile(photo, out);
            CameraUtils.scanFile(AppContextHolder.context, out, null);
        } catch (Exception e) {
            // Only the partial copy is removed when copying or scanning throws, and the source
            // photo is left untouched.
            FileUtils.deleteFile(out);
        }
    }

    public static boolean isRegistered(int id) {
        // Both maps must hold the id, and registerNewFile always adds the id to both at once.
        return fileById.containsKey(id) && videoFlags.containsKey(id);
    }

    public static void saveToGalleryAsync(final File photo) {
        // The copy runs on the IO scheduler. The Callable returns 0 because fromCallable needs a
        // non-null value to emit.
        Observable.fromCallable(new Callable<Integer>() {
            @Override
            public Integer call() throws Exception {
                CameraUtils.saveToGallery(photo);
                return 0;
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe();
    }

    public static boolean isVideo(int id) {
        Boolean flag = videoFlags.get(id);
        // An unknown id reads as false (a photo) instead of throwing when null is unboxed.
        return flag != null && flag;
    }

    /**
     * Returns the gallery copy, or null after deleting the copy if copying or scanning threw.
     */
    public static File copyToGallery(File video) {
        File out = FileUtils.createVideoFile();
        try {
            FileUtils.copyFile(video, out);
            CameraUtils.scanFile(AppContextHolder.context, out, null);
        } catch (Exception e) {
            FileUtils.deleteFile(out);
            return null;
        }
        return out;
    }
}
