// Test class path only. Robolectric 4.18.1's ShadowWallpaperManager names this Android 16 class in
// its method signatures, and Android 15 (SDK 35, the tests' runtime) lacks it, so WallpaperManager
// can't be loaded under Robolectric until some class of this name is on the class path.
package android.app.wallpaper;

/**
 * Nothing shown creates or uses an instance, and the class has no members to use.
 */
public final class WallpaperDescription {
}
