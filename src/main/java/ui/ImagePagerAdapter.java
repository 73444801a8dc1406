/*
 * Supplies ViewPager pages from the shared WallpaperStore.items list. Each page is a new ImageView
 * that Glide fills from the item's image URL, showing a placeholder drawable until the image
 * loads. Creating a page also starts two background tasks. They download the full image and the
 * thumbnail and copy each into an "images" folder in the app cache, named from its URL. The pager
 * adds and removes pages through instantiateItem and destroyItem, and the returned ImageView
 * serves as the page's key.
 */
package ui;

import android.content.Context;
import android.os.AsyncTask;
import android.support.v4.view.PagerAdapter;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import util.UrlFileNamer;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.Target;
import com.doublenineapps.mahakal.wallpapers.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;

public class ImagePagerAdapter extends PagerAdapter {
    private Context context;

    public ImagePagerAdapter(Context ctx) {
        context = ctx;
    }

    @Override
    public int getCount() {
        // The count is read live from the shared static list, so pages follow whatever that list
        // holds when the pager asks.
        return WallpaperStore.items.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        ImageView imageView = new ImageView(context);

        // The fit resource is parsed as a boolean. Only "true", in any case, stretches the image
        // to fill the view; any other value keeps ImageView's default scaling.
        if (Boolean.parseBoolean(context.getString(R.string.fit))) {
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        }
        container.addView(imageView, 0);

        Glide.with(context)
                .load(WallpaperStore.items.get(position).imageUrl)
                .thumbnail(Glide.with(context).load(R.drawable.empty_3))
                .into(imageView);

        // An AsyncTask instance can execute only once, so each URL gets its own task. These run
        // every time a page is instantiated, without checking the cache first.
        new PagerImageSaveTask(context).execute(WallpaperStore.items.get(position).imageUrl);
        new PagerImageSaveTask(context).execute(WallpaperStore.items.get(position).thumbUrl);

        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((ImageView) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the ImageView itself as the key object, so an identity
        // comparison is enough.
        return view == object;
    }

    /**
     * Each task instance runs once for a single URL, downloading and caching it in the background.
     * currentUrl is set by downloadImage and read again by saveToCache.
     */
    class PagerImageSaveTask extends AsyncTask<String, Void, File> {
        private final Context context;
        private String currentUrl;

        public PagerImageSaveTask(Context context) {
            this.context = context;
        }

        /**
         * Only params[0] is used. get() blocks until Glide has fetched the file at original size,
         * which is why this runs inside doInBackground. Any failure is logged and gives null,
         * which saveToCache then skips.
         */
        protected File downloadImage(String... params) {
            currentUrl = params[0];
            try {
                return Glide.with(context).downloadOnly().load(currentUrl).submit(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL).get();
            } catch (Exception ex) {
                Log.w("SHARE", "Sharing " + currentUrl + " failed", ex);
                return null;
            }
        }

        protected void saveToCache(File imageFile) {
            if (imageFile == null) return;
            // The buffer holds 500 × 1024 = 512,000 bytes per read.
            int len = 500 * 1024;
            byte[] buffer = new byte[len];
            int n = -1;

            try {
                InputStream is = new FileInputStream(imageFile);

                File cacheDir = new File(context.getCacheDir(), "images");
                if (!cacheDir.exists()) {
                    cacheDir.mkdirs();
                }
                // The name is the URL turned into a file name plus the extension from the
                // content_type resource. It is the same name WallpaperGridAdapter builds when it
                // looks for a cached file.
                String fileName = UrlFileNamer.toFileName(currentUrl) + "." + context.getString(R.string.content_type);
                File finalImageFile = new File(cacheDir, fileName);

                FileOutputStream fos = new FileOutputStream(finalImageFile);
                while ((n = is.read(buffer)) != -1) {
                    fos.write(buffer, 0, n);
                }
                // The second argument false makes the copy readable by everyone, not only its
                // owner.
                finalImageFile.setReadable(true, false);
                fos.close();
                is.close();
            } catch (Exception ex) {
                // Caching is best-effort; failures are ignored.
            }
        }

        /**
         * This runs on a background thread. The returned File is not used by anything in this
         * class.
         */
        @Override
        protected File doInBackground(String... params) {
            File imageFile = downloadImage(params);
            saveToCache(imageFile);
            return imageFile;
        }
    }
}
