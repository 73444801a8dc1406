/*
 * Opens the detail screen at a chosen position. It checks the pager, the background caching, and
 * the share, set-as, wallpaper and lockscreen actions, including failures to fetch an image. Each
 * test starts from TestHost.reset with an empty list, so the activity loads the wallpapers itself;
 * open waits for the background work the page starts before returning. Failures are made by
 * pointing an item's URL at MISSING after open has cached the real image. Cache names follow the
 * URL, so the action then has to fetch MISSING, which fails.
 */
package ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.WallpaperManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Toast;

import com.doublenineapps.mahakal.wallpapers.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class ImageDetailActivityTest {
    private static final String MISSING = "http://images.example.com/wallpapers/missing.jpg";
    private Application app;

    @Before
    public void setUp() throws Exception {
        TestHost.reset();
        app = RuntimeEnvironment.getApplication();
    }

    /** Opens the page as the home grid's tap does, and waits until its background work is done. */
    private ImageDetailActivity open(int position) throws Exception {
        Intent intent = new Intent(app, ImageDetailActivity.class).putExtra("currentPosition", position);
        ImageDetailActivity activity = Robolectric.buildActivity(ImageDetailActivity.class, intent).setup().get();
        TestHost.finishBackgroundWork();
        return activity;
    }

    private static void tap(ImageDetailActivity activity, int id) {
        activity.findViewById(id).performClick();
    }

    private static Bitmap wallpaper(int which) {
        WallpaperManager manager = WallpaperManager.getInstance(RuntimeEnvironment.getApplication());
        // Returns what the shadow stored for this flag, or null when nothing was set there, as the
        // failure tests rely on.
        return shadowOf(manager).getBitmap(which);
    }

    private static boolean toastShown(String start) {
        for (Toast toast : shadowOf(RuntimeEnvironment.getApplication()).getShownToasts()) {
            // A toast's text isn't public, so it is read from the shadow's text field; startsWith
            // also matches messages that continue with details.
            if (ReflectionHelpers.<String>getField(Shadow.extract(toast), "text").startsWith(start)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void pageShowsTheTappedWallpaperAndAllButtonsForJpg() throws Exception {
        ImageDetailActivity activity = open(2);
        ViewPager pager = activity.findViewById(R.id.view_pager);
        assertTrue(pager instanceof NonSwipablePager);
        assertTrue(pager.getAdapter() instanceof ImagePagerAdapter);
        // There are 7 pages, one per wallpaper with no ad page, and the pager opens at the tapped
        // position 2.
        assertEquals(7, pager.getAdapter().getCount());
        assertEquals(2, pager.getCurrentItem());
        // The page and the neighbours that the pager has built are cached in the background.
        for (int position = 1; position <= 3; position++) {
            assertTrue(TestHost.cached(WallpaperStore.items.get(position).imageUrl, "jpg").exists());
            assertTrue(TestHost.cached(WallpaperStore.items.get(position).thumbUrl, "jpg").exists());
        }
        for (int id : new int[] {R.id.share, R.id.setAs, R.id.setAsWallpaper, R.id.setAsLockscreen}) {
            assertEquals(View.VISIBLE, activity.findViewById(id).getVisibility());
        }
    }

    @Test
    public void shareDownloadsOnceThenSharesTheCachedFile() throws Exception {
        ImageDetailActivity activity = open(1);
        File image = TestHost.cached(WallpaperStore.items.get(1).imageUrl, "jpg");
        // Deleting the cached image forces the first share to download it again.
        assertTrue(image.delete());

        tap(activity, R.id.share);
        // Waits until the chooser starts, which happens only once the download has finished.
        TestHost.idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Share", chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/jpg", send.getType());
        // The stream is a FileProvider content URI for the cached file under images/, and the read
        // grant lets the receiving app open it.
        assertEquals(Uri.parse("content://" + app.getString(R.string.share_authority) + "/images/" + image.getName()),
                send.getParcelableExtra(Intent.EXTRA_STREAM));
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        assertTrue(image.exists());

        // The cached file is shared at once, with no download.
        tap(activity, R.id.share);
        // With the file in place the chooser starts at once, without idling the looper or waiting
        // on tasks.
        assertNotNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void failedShareDownloadSharesNothing() throws Exception {
        ImageDetailActivity activity = open(1);
        // Changing the URL after open means share must fetch a file name that was never cached,
        // and the fetch fails.
        WallpaperStore.items.get(1).imageUrl = MISSING;
        tap(activity, R.id.share);
        TestHost.finishTasks();
        assertNull(shadowOf(activity).getNextStartedActivity());
        // Nothing is shared, and no partial file is left under MISSING's cache name.
        assertFalse(TestHost.cached(MISSING, "jpg").exists());
    }

    @Test
    public void wallpaperSetsTheScreenSizedThumbnailAsSystemWallpaper() throws Exception {
        ImageDetailActivity activity = open(3);
        tap(activity, R.id.setAsWallpaper);
        TestHost.idleUntil(() -> ShadowToast.showedToast("Wallpaper set successfully."));
        // The wallpaper comes from the thumbnail URL, which the next test shows by breaking
        // thumbUrl, and is scaled to the screen's exact pixel size.
        Bitmap wallpaper = wallpaper(WallpaperManager.FLAG_SYSTEM);
        DisplayMetrics screen = activity.getResources().getDisplayMetrics();
        assertEquals(screen.widthPixels, wallpaper.getWidth());
        assertEquals(screen.heightPixels, wallpaper.getHeight());
    }

    @Test
    public void failedWallpaperLoadShowsTheError() throws Exception {
        ImageDetailActivity activity = open(3);
        WallpaperStore.items.get(3).thumbUrl = MISSING;
        tap(activity, R.id.setAsWallpaper);
        // The toast text begins with the exception's class name, as an exception's toString gives.
        TestHost.idleUntil(() -> toastShown("java.util.concurrent.ExecutionException"));
        assertNull(wallpaper(WallpaperManager.FLAG_SYSTEM));
    }

    @Test
    public void lockscreenSetsOnlyTheLockScreen() throws Exception {
        ImageDetailActivity activity = open(4);
        tap(activity, R.id.setAsLockscreen);
        TestHost.idleUntil(() -> ShadowToast.showedToast("Lockscreen set successfully."));
        assertNotNull(wallpaper(WallpaperManager.FLAG_LOCK));
        // Only the lock-screen slot gets a bitmap, and the system slot stays empty.
        assertNull(wallpaper(WallpaperManager.FLAG_SYSTEM));
    }

    @Test
    public void setAsOffersTheCachedImageAsPng() throws Exception {
        ImageDetailActivity activity = open(5);
        tap(activity, R.id.setAs);
        // The chooser is started from onPostExecute, so finishTasks is used here rather than
        // finishBackgroundWork.
        TestHost.finishTasks();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals("Set as", chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent attach = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_ATTACH_DATA, attach.getAction());
        // Set as writes a png copy under the same hash with its own extension and offers it as the
        // data of an ATTACH_DATA intent.
        File png = TestHost.cached(WallpaperStore.items.get(5).imageUrl, "png");
        assertEquals(Uri.parse("content://" + app.getString(R.string.share_authority) + "/images/" + png.getName()),
                attach.getData());
        assertTrue(png.exists());
    }

    @Test
    public void setAsReadsAnUncachedImageFromItsUrlOffTheUiThread() throws Exception {
        ImageDetailActivity activity = open(5);
        String url = WallpaperStore.items.get(5).imageUrl;
        assertTrue(TestHost.cached(url, "jpg").delete());
        tap(activity, R.id.setAs);
        // With the jpg cache gone, the tap starts nothing at once; the image is read from its URL
        // in a task, and the chooser comes only after that task finishes.
        assertNull(shadowOf(activity).peekNextStartedActivity());
        TestHost.finishTasks();
        Intent attach = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_ATTACH_DATA, attach.getAction());
        assertTrue(TestHost.cached(url, "png").exists());
    }

    @Test
    public void setAsWithNoBitmapShowsAnError() throws Exception {
        ImageDetailActivity activity = open(5);
        WallpaperStore.items.get(5).imageUrl = MISSING;
        tap(activity, R.id.setAs);
        TestHost.finishTasks();
        assertEquals("Error in performing this action", ShadowToast.getTextOfLatestToast());
        // The failure shows this exact toast and starts no chooser.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void emptyListIsLoadedAgainByTheWallpaperTask() throws Exception {
        ImageDetailActivity activity = open(6);
        // Clearing the shared list after open shows that the wallpaper task reloads it; otherwise
        // it would find no item at position 6.
        WallpaperStore.items.clear();
        tap(activity, R.id.setAsWallpaper);
        TestHost.idleUntil(() -> ShadowToast.showedToast("Wallpaper set successfully."));
        assertNotNull(wallpaper(WallpaperManager.FLAG_SYSTEM));
    }
}
