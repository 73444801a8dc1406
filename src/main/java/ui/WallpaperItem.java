/*
 * Holds one wallpaper entry: a type code, a title, and the image and thumbnail URLs that the
 * adapters load and cache.
 */
package ui;

public class WallpaperItem {
    public int type;
    public String imageUrl;
    public String title;
    public String thumbUrl;

    public WallpaperItem(int type) {
        this.type = type;
    }
}
