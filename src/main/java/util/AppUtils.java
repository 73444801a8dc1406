/*
 * Reads the wallpaper list and the ad interval from the app's resources into shared static state,
 * and reports whether a network is up. loadItems builds a fresh list and swaps it into
 * WallpaperStore.items in one assignment, so anyone reading the list sees the whole old list or
 * the whole new one. isOnline only queries the connectivity service and keeps nothing.
 */
package util;

import android.content.Context;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.doublenineapps.mahakal.wallpapers.R;

import java.util.ArrayList;
import java.util.List;

import ui.AdConfig;
import ui.WallpaperItem;
import ui.WallpaperStore;

public class AppUtils {

    /**
     * True when the device has a connected network.
     */
    public static boolean isOnline(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = manager.getActiveNetworkInfo();
        // No active network gives null, which counts as offline; a network that exists but is
        // still connecting is offline too.
        return network != null && network.isConnected();
    }

    /**
     * Fills WallpaperStore.items with the shipped wallpapers in display order, and sets the ad
     * interval. The list is built first and then swapped in whole, since the wallpaper tasks may
     * call this off the UI thread.
     */
    public static void loadItems(Context context) {
        Resources res = context.getResources();
        // parseInt throws NumberFormatException if the resource isn't a whole number, and it does
        // so before the list is touched.
        AdConfig.adInterval = Integer.parseInt(res.getString(R.string.ad_interval));

        String[] imageUrls = res.getStringArray(R.array.wallpaper_images);
        String[] thumbUrls = res.getStringArray(R.array.wallpaper_thumbs);
        List<WallpaperItem> items = new ArrayList<WallpaperItem>();
        // The two arrays are paired by index, so a thumbs array shorter than the images array
        // throws ArrayIndexOutOfBoundsException, and any extra thumbs are ignored.
        for (int i = 0; i < imageUrls.length; i++) {
            // 1 is the grid's image type; the grid places its ad rows by position.
            WallpaperItem item = new WallpaperItem(1);
            item.imageUrl = imageUrls[i];
            item.thumbUrl = thumbUrls[i];
            items.add(item);
        }
        WallpaperStore.items = items;
    }
}
