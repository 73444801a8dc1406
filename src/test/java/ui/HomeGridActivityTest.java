/*
 * Drives the launcher screen under Robolectric with native graphics, fetching images from
 * ImageHost through TestHost. The tests check the grid's layout, background image caching, taps,
 * menu items and reloading of the list. Each test starts from TestHost.reset, so the wallpaper
 * list is empty until the activity loads it. launch idles the main looper so that work posted
 * during setup has run before any cells are looked up. Pixel checks compare a cell's drawn centre
 * with the top-left pixel of the host's image file, within a small tolerance.
 */
package ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.doublenineapps.mahakal.wallpapers.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import imagehost.ImageHost;
import util.AppUtils;

/** A screen tall enough that the whole grid is laid out. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w320dp-h1000dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HomeGridActivityTest {
    /**
     * The ad row takes adapter position 4, so every wallpaper after it sits one position later;
     * adapter position 6 shows wallpaper index 5.
     */
    private static final int AD_POSITION = 4;
    private Application app;

    @Before
    public void setUp() throws Exception {
        TestHost.reset();
        app = RuntimeEnvironment.getApplication();
    }

    /** The manifest's launcher, started as the system starts it. */
    private ActivityController<HomeGridActivity> launch() {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // Fails unless the manifest's launcher is HomeGridActivity, so these tests exercise the
        // activity the system would start.
        assertEquals(HomeGridActivity.class.getName(), launch.getComponent().getClassName());
        ActivityController<HomeGridActivity> controller =
                Robolectric.buildActivity(HomeGridActivity.class, launch).setup();
        // Runs whatever the launch posted to the main looper, so the grid's cells exist before the
        // tests look them up.
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    private static View cell(HomeGridActivity activity, int position) {
        RecyclerView grid = activity.findViewById(R.id.rv_grid);
        // findViewHolderForAdapterPosition gives null for a position that isn't laid out, so this
        // throws NullPointerException unless the tall screen has placed all 8 cells.
        return grid.findViewHolderForAdapterPosition(position).itemView;
    }

    private static int centrePixel(View view) {
        // The view must already be laid out, because a width or height of 0 makes createBitmap
        // throw IllegalArgumentException.
        Bitmap shot = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(shot));
        return shot.getPixel(view.getWidth() / 2, view.getHeight() / 2);
    }

    private static byte[] hostImage(String name) throws IOException {
        // Reads the very file the host serves under wallpapers/, so the test can compare what the
        // app shows with what the host sent.
        return Files.readAllBytes(new File(ImageHost.FILES, "wallpapers/" + name).toPath());
    }

    private static int hostPixel(String name) throws IOException {
        byte[] image = hostImage(name);
        // decodeByteArray gives null for bytes it can't decode, which fails here with
        // NullPointerException.
        return BitmapFactory.decodeByteArray(image, 0, image.length).getPixel(0, 0);
    }

    private static boolean sameColour(int a, int b) {
        // Compares red, green and blue separately, each within 7 levels, and ignores alpha. For
        // example, 0xFF102030 and 0xFF172A30 differ by 7 in red and 10 in green, so they don't
        // match.
        return Math.abs((a >> 16 & 0xff) - (b >> 16 & 0xff)) < 8 && Math.abs((a >> 8 & 0xff) - (b >> 8 & 0xff)) < 8
                && Math.abs((a & 0xff) - (b & 0xff)) < 8;
    }

    @Test
    public void gridShowsWallpapersInTwoColumnsWithEveryFifthCellAnAdRow() {
        HomeGridActivity activity = launch().get();
        assertEquals(app.getString(R.string.app_name), activity.getSupportActionBar().getTitle());

        RecyclerView grid = activity.findViewById(R.id.rv_grid);
        GridLayoutManager layout = (GridLayoutManager) grid.getLayoutManager();
        assertEquals(2, layout.getSpanCount());
        // The count is 7 wallpapers from the resources plus one ad row.
        assertEquals(8, grid.getAdapter().getItemCount());
        assertTrue(grid.getItemDecorationAt(0) instanceof GridSpacingDecoration);
        // Spacing of 10 goes above the first row only; cell 2 starts the second row of two columns
        // and gets no top inset.
        assertEquals(10, layout.getTopDecorationHeight(cell(activity, 0)));
        assertEquals(0, layout.getTopDecorationHeight(cell(activity, 2)));

        for (int position = 0; position < 8; position++) {
            View cell = cell(activity, position);
            if (position == AD_POSITION) {
                assertEquals(2, layout.getSpanSizeLookup().getSpanSize(position));
                ViewGroup banner = cell.findViewById(R.id.banner_container);
                assertTrue(banner.getChildAt(0) instanceof com.facebook.ads.AdView);
                // The ad row spans both columns but is 20 narrower than the grid.
                assertEquals(grid.getWidth() - 20, cell.getWidth());
            } else {
                assertEquals(1, layout.getSpanSizeLookup().getSpanSize(position));
                assertTrue(cell instanceof SquareImageView);
                // Image cells are 1.5 times as tall as they are wide, and the int cast truncates:
                // width 150 gives height 225, and width 151 gives 226.
                assertEquals((int) (1.5 * cell.getWidth()), cell.getMeasuredHeight());
            }
        }
        // The Google banner is a separate view outside the grid, found by its own id.
        assertTrue(activity.findViewById(R.id.adViewGallery) instanceof com.google.android.gms.ads.AdView);
    }

    @Test
    public void everyWallpaperIsShownAndCachedWithItsThumbnailInTheBackground() throws Exception {
        HomeGridActivity activity = launch().get();
        // Waits until every AsyncTask queued by the launch has done its background work, which is
        // where the files checked below are written.
        TestHost.finishBackgroundWork();
        for (WallpaperItem item : WallpaperStore.items) {
            assertTrue(TestHost.cached(item.imageUrl, "jpg").exists());
            assertTrue(TestHost.cached(item.thumbUrl, "jpg").exists());
        }
        // The ad cell comes between the wallpapers and takes none of their places.
        for (int index = 0; index < 7; index++) {
            // Maps a wallpaper index to its adapter position: indexes 0 to 3 stay where they are,
            // and 4 to 6 move to 5 to 7, past the ad row.
            View cell = cell(activity, index < AD_POSITION ? index : index + 1);
            // Host files are numbered from 1, so wallpaper index 0 is 1.jpg.
            int colour = hostPixel((index + 1) + ".jpg");
            // Images reach the cells asynchronously, so the looper is idled until the drawn centre
            // matches, and the test fails after TestHost's timeout.
            TestHost.idleUntil(() -> sameColour(colour, centrePixel(cell)));
        }
    }

    @Test
    public void cachedImageIsShownFromItsFileAndStartsNoDownload() throws Exception {
        // Loading the list before the launch makes item 0's URL, and so its cache path, known in
        // advance.
        AppUtils.loadItems(app);
        WallpaperItem first = WallpaperStore.items.get(0);
        byte[] otherImage = hostImage("7.jpg");
        File cachedFirst = TestHost.cached(first.imageUrl, "jpg");
        cachedFirst.getParentFile().mkdirs();
        // Writes 7.jpg's bytes under item 0's cache name, so if cell 0 shows 7.jpg's colour, it
        // must have read the file rather than the host.
        Files.write(cachedFirst.toPath(), otherImage);

        HomeGridActivity activity = launch().get();
        View cell = cell(activity, 0);
        WallpaperItem second = WallpaperStore.items.get(1);
        int colour = hostPixel("7.jpg");
        // Also waits for item 1's thumbnail file, so background caching has run before the checks
        // below.
        TestHost.idleUntil(() -> sameColour(colour, centrePixel(cell))
                && TestHost.cached(second.thumbUrl, "jpg").exists());
        // Item 0's thumbnail is never fetched, because a cached image starts no download at all.
        assertFalse(TestHost.cached(first.thumbUrl, "jpg").exists());
        // The cached file keeps the bytes written above and is not replaced by a download.
        assertArrayEquals(otherImage, Files.readAllBytes(cachedFirst.toPath()));
    }

    @Test
    public void tapOpensTheDetailPageAtThatPositionOnlineAndOffline() {
        HomeGridActivity activity = launch().get();
        cell(activity, 6).performClick();
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(ImageDetailActivity.class.getName(), detail.getComponent().getClassName());
        // Adapter position 6 is wallpaper index 5, one less because it comes after the ad row.
        assertEquals(5, detail.getIntExtra("currentPosition", -1));

        cell(activity, AD_POSITION).performClick();
        // A tap on the ad row starts no activity.
        assertNull(shadowOf(activity).getNextStartedActivity());

        ConnectivityManager network = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Clearing the active network makes isOnline false. A tap at position 1, which is before
        // the ad row and so index 1, still opens the page.
        shadowOf(network).setActiveNetworkInfo(null);
        assertFalse(AppUtils.isOnline(activity));
        cell(activity, 1).performClick();
        assertEquals(1, shadowOf(activity).getNextStartedActivity().getIntExtra("currentPosition", -1));
    }

    @Test
    public void menuOpensThePolicyLinkAndSharesTheStoreText() {
        HomeGridActivity activity = launch().get();
        shadowOf(activity).clickMenuItem(R.id.about);
        Intent about = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, about.getAction());
        // The about item opens the policy URL from the resources as a VIEW intent.
        assertEquals(Uri.parse(app.getString(R.string.policy)), about.getData());

        shadowOf(activity).clickMenuItem(R.id.share);
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        // Only checks that the share text carries an https link.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("https://"));
    }

    @Test
    public void listIsLoadedAgainOnRestartAndResume() {
        ActivityController<HomeGridActivity> controller = launch();
        // The store is shared with the activity, so clearing it shows whether the lifecycle
        // callback refills it: 7 items come back after restart, and again after start and resume.
        WallpaperStore.items.clear();
        controller.pause().stop().restart();
        assertEquals(7, WallpaperStore.items.size());

        WallpaperStore.items.clear();
        controller.start().resume();
        assertEquals(7, WallpaperStore.items.size());
    }
}
