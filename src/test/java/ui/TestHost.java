package ui;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.content.FileProvider;

import com.bumptech.glide.Glide;

import imagehost.ImageHost;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.function.BooleanSupplier;

import util.UrlFileNamer;

/**
 * Runs the app as a fresh process would: the stand-in image host serving its http:// URLs, an
 * empty wallpaper list and no Glide state from an earlier test.
 */
final class TestHost {
    /**
     * The host is started once and kept for the whole JVM, so later tests reuse it and its proxy
     * settings.
     */
    private static ImageHost host;
    private static ExecutorService tasks;

    static void reset() throws IOException {
        if (host == null) {
            host = ImageHost.start(ImageHost.FILES);
            System.setProperty("http.proxyHost", host.address());
            System.setProperty("http.proxyPort", String.valueOf(host.port()));
        }
        // An empty list, so the activity under test must load the wallpapers itself.
        WallpaperStore.items = new ArrayList<WallpaperItem>();
        Glide.tearDown();
        // FileProvider keeps the roots of the first context it served, and each test has a cache
        // folder of its own.
        ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
        // AsyncTasks run one at a time; a task that an earlier test left waiting on its Glide
        // request must not hold up this test's tasks.
        tasks = Executors.newSingleThreadExecutor();
        ShadowPausedAsyncTask.overrideExecutor(tasks);
    }

    /** Idles the main looper, where Glide and the AsyncTasks finish, until done holds. */
    static void idleUntil(BooleanSupplier done) throws InterruptedException {
        // The limit is 15 seconds of wall time; each round idles the looper and then sleeps 20 ms
        // so background threads can progress.
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** Waits until every AsyncTask started so far has finished, onPostExecute included. */
    static void finishTasks() throws InterruptedException {
        finishBackgroundWork();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Waits until every AsyncTask started so far has done its background work. The main looper
     * runs meanwhile, as Glide hands its results over there, but the last onPostExecute is left
     * waiting.
     */
    static void finishBackgroundWork() throws InterruptedException {
        // The executor runs tasks in order on one thread, so this empty task is done only after
        // every task queued before it.
        Future<?> marker = tasks.submit(() -> { });
        // Idling while waiting lets Glide deliver the results that tasks block on. Once the marker
        // is done the loop exits without another idle, so the last onPostExecute stays posted.
        idleUntil(marker::isDone);
    }

    /** Where the app caches the image of this URL. */
    static File cached(String url, String extension) {
        File folder = new File(RuntimeEnvironment.getApplication().getCacheDir(), "images");
        // The path must match the app's cache layout, cacheDir/images/ plus the hash and
        // extension; the jpg and png of one URL share the hash.
        return new File(folder, UrlFileNamer.toFileName(url) + "." + extension);
    }
}
