/*
 * A static, shared and mutable list of wallpapers, from which both adapters read their counts and
 * items by index.
 */
package ui;

import java.util.ArrayList;
import java.util.List;

public class WallpaperStore {

    public static List<WallpaperItem> items = new ArrayList<WallpaperItem>();

}
