package android.app.wallpaper;

/**
 * Robolectric 4.18.1's WallpaperManager shadow names this Android 16 class, which SDK 35 lacks; this
 * empty stand-in lets the shadow load on SDK 35. Nothing calls it there.
 */
public final class WallpaperDescription {
}
