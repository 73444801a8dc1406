/*
 * Shows wallpapers from WallpaperStore.items in a full-screen pager starting at the
 * "currentPosition" extra. It offers share, set-as and set-as-wallpaper buttons, plus
 * set-as-lockscreen from Android N. Each button records the current page in currentPage and an
 * action code in pendingAction (0 share, 1 wallpaper, 2 set as, 3 lockscreen), then shows a
 * Facebook or AdMob interstitial if one is ready. The dismiss or close callback of the ad calls
 * runAction with those two fields; with no ad ready, runAction runs at once. Images are cached in
 * the "images" folder of the app cache under names from UrlFileNamer.toFileName and handed to
 * other apps as FileProvider content URIs. Network and wallpaper work runs in AsyncTasks, with
 * error toasts posted back to the UI thread.
 */
package ui;

import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import util.AppUtils;
import util.UrlFileNamer;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.Target;
import com.doublenineapps.mahakal.wallpapers.R;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;

public class ImageDetailActivity extends AppCompatActivity {


    /**
     * Built only when R.string.fb_ad_enabled parses as true, and stays null otherwise.
     */
    private com.facebook.ads.InterstitialAd fbInterstitial;
    public InterstitialAd interstitialAd;
    /**
     * Set by each button just before an ad may show and read by the ad callbacks after it closes,
     * so the action still targets the page that was current at the tap.
     */
    private int currentPage, pendingAction;

    private ViewPager viewPager;

    /**
     * Any other pendingAction value does nothing. Share runs on the calling thread, set-as loads
     * its bitmap in an AsyncTask, and wallpaper and lockscreen run in AsyncTasks.
     */
    private void runAction(int currentPage, int pendingAction) {

        if (pendingAction == 0) {
            shareAtPosition(currentPage);
        } else if (pendingAction == 1) {
            //Set as wallpaper
            new WallpaperTask().execute(currentPage);

        } else if (pendingAction == 2) {
            // Set as Image
            setAsFromPosition(currentPage);
        } else if (pendingAction == 3) {
            //set as lockscreen
            new LockscreenTask().execute(currentPage);
        }
    }


    private void shareUri(Uri uri) {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        // Lets the receiving app read the FileProvider content URI it is handed.
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        shareIntent.setDataAndType(uri, getContentResolver().getType(uri));
        shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
        // setType replaces the type and also clears the data URI set above. The image therefore
        // reaches the receiver through EXTRA_STREAM, typed as image/ followed by
        // R.string.content_type.
        shareIntent.setType("image/" + getString(R.string.content_type));
        startActivity(Intent.createChooser(shareIntent, "Share"));
    }

    private void shareFromUrl(String url) {

        try {
            // loadBitmap and ImageDownloadTask.copyAndShare build the same name and extension. An
            // image downloaded for sharing once is therefore found here the next time, and also by
            // loadBitmap.
            String filename = UrlFileNamer.toFileName(url);

            File dir = new File(getCacheDir(), "images");
            if (!dir.exists()) {
                dir.mkdirs();
            }
            File image = new File(dir, filename + "." + getString(R.string.content_type));


            if (!image.exists()) {
                //download the file, then share it
                new ImageDownloadTask(this).execute(url);
            } else {
                //Share file from local path
                Uri uri = FileProvider.getUriForFile(this, getString(R.string.share_authority), image);
                shareUri(uri);
            }
        } catch (Exception e) {
            Toast.makeText(this, "error" + e.getMessage(), Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Runs on the UI thread from the onPostExecute of setAsFromPosition. It writes the bitmap as a
     * PNG under the URL-derived name with a .png extension, a different file from the content_type
     * one used by share, and offers it through an ACTION_ATTACH_DATA chooser.
     */
    private void saveAndSetAs(String url, final Bitmap bitmap, final Context mContext) {
        try {
            String filename = UrlFileNamer.toFileName(url);
            File dir = new File(mContext.getCacheDir(), "images");
            if (!dir.exists()) {
                dir.mkdirs();
            }
            File image = new File(dir, filename + ".png");

            //if file does not exists
            if (!image.exists()) {
                // An existing file is reused as it is, so the bitmap is compressed only the first
                // time a given URL is set as.
                FileOutputStream output = new FileOutputStream(image);
                // PNG is lossless, so the quality argument of 100 does not change the output.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, output);
                output.flush();
                output.close();
                // The file is made readable by all after writing, and the chooser target also gets
                // read permission on the URI below.
                image.setReadable(true, false);
            }
            Uri uri = FileProvider.getUriForFile(mContext, getString(R.string.share_authority), image);

            //set this image as
            Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setDataAndType(uri, "image/*");
            // The mimeType extra repeats the type for handlers that read it from the extras
            // instead of the intent type.
            intent.putExtra("mimeType", "image/*");
            mContext.startActivity(Intent.createChooser(intent, "Set as"));


        } catch (Exception e) {
            Toast.makeText(mContext, "error" + e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }


    /**
     * Returns null on any failure, after a toast, so callers must check for null. It may read the
     * URL, so it runs off the UI thread.
     */
    private Bitmap loadBitmap(String url) {
        Bitmap bitmap = null;
        try {
            String filename = UrlFileNamer.toFileName(url);

            File dir = new File(getCacheDir(), "images");
            if (!dir.exists()) {
                dir.mkdirs();
            }
            // Uses the same cache name as shareFromUrl, so an image already downloaded for sharing
            // is decoded from disk instead of the network.
            File image = new File(dir, filename + "." + getString(R.string.content_type));

            if (!image.exists()) {
                //if file does not exists
                InputStream input = new java.net.URL(url).openConnection().getInputStream();
                // decodeStream returns null when the data cannot be decoded. That null is returned
                // without a toast.
                bitmap = BitmapFactory.decodeStream(input);
                input.close();

            } else {
                //if file exists
                Uri uri = FileProvider.getUriForFile(this, getString(R.string.share_authority), image);
                // Reads the cached file back through the content resolver, using its FileProvider
                // URI.
                bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), uri);
            }
        } catch (final Exception e) {
            // runs on a background thread, the toast needs the UI thread
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(ImageDetailActivity.this, "error" + e.getMessage(), Toast.LENGTH_LONG).show();
                }
            });
        }
        return bitmap;
    }

    /**
     * Uses imageUrl, the full image, while wallpaper and lockscreen use thumbUrl. The bitmap is
     * loaded in the background, then offered or reported on the UI thread.
     */
    private void setAsFromPosition(int position) {

        // The URL is read on the UI thread before the task starts, so the background step uses it
        // even if the page changes meanwhile.
        final String imagePath = WallpaperStore.items.get(position).imageUrl;
        new AsyncTask<Void, Void, Bitmap>() {
            @Override
            protected Bitmap doInBackground(Void... params) {
                return loadBitmap(imagePath);
            }

            @Override
            protected void onPostExecute(Bitmap bitmap) {
                // When loadBitmap caught an exception it has already toasted the cause, so a null
                // here adds a second, generic toast.
                if (bitmap != null) {
                    saveAndSetAs(imagePath, bitmap, ImageDetailActivity.this);
                } else {
                    Toast.makeText(ImageDetailActivity.this, "Error in performing this action", Toast.LENGTH_SHORT).show();
                }
            }
        }.execute();
    }

    /**
     * Called from WallpaperTask.doInBackground, so it runs off the UI thread and any toast must be
     * posted back to it. Returns false when it failed and showed the error.
     */
    private boolean setWallpaper(int position) {
        if (WallpaperStore.items == null || WallpaperStore.items.size() == 0) {
            AppUtils.loadItems(this);
        }

        // The wallpaper is built from thumbUrl, not imageUrl.
        String imagePath = WallpaperStore.items.get(position).thumbUrl;

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        Bitmap bitmap = null;
        // Screen size in pixels, for example 1080 by 1920 on a portrait phone. The image is scaled
        // to exactly this size.
        int h = metrics.heightPixels;
        int w = metrics.widthPixels;

        try {

            // submit().get() blocks until Glide has the bitmap, which is why this runs inside
            // WallpaperTask.doInBackground. A failed load throws and ends in the catch below.
            bitmap = Glide.with(this).asBitmap().load(imagePath).submit().get();
            // createScaledBitmap does not keep the aspect ratio: a 600 by 600 thumbnail becomes
            // 1080 by 1920 on the screen above, stretched tall.
            bitmap = Bitmap.createScaledBitmap(bitmap, w, h, true);

            WallpaperManager manager = WallpaperManager.getInstance(this);
            manager.setWallpaperOffsetSteps(1, 1);
            // Requests a wallpaper the size of the screen, matching the scaled bitmap.
            manager.suggestDesiredDimensions(w, h);
            if (bitmap != null) {
                manager.setBitmap(bitmap);
            }
            // Returning true lets WallpaperTask reach onPostExecute and its success toast.
            return true;
        } catch (final Exception e) {
            // runs on a background thread, the toast needs the UI thread
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(ImageDetailActivity.this, "" + e, Toast.LENGTH_LONG).show();
                }
            });
            // false makes WallpaperTask cancel itself, so only the error toast appears.
            return false;
        }
    }

    /**
     * Same steps as setWallpaper, from refilling the list to scaling the thumbnail to the screen,
     * but the bitmap goes only to the lock screen through WallpaperManager.FLAG_LOCK. It runs in
     * LockscreenTask.doInBackground.
     */
    private boolean setLockscreen(int position) {
        if (WallpaperStore.items == null || WallpaperStore.items.size() == 0) {
            AppUtils.loadItems(this);
        }

        String imagePath = WallpaperStore.items.get(position).thumbUrl;

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        Bitmap bitmap = null;
        int h = metrics.heightPixels;
        int w = metrics.widthPixels;

        try {

            bitmap = Glide.with(this).asBitmap().load(imagePath).submit().get();
            bitmap = Bitmap.createScaledBitmap(bitmap, w, h, true);


            WallpaperManager manager = WallpaperManager.getInstance(this);
            manager.setWallpaperOffsetSteps(1, 1);
            manager.suggestDesiredDimensions(w, h);
            // A null crop hint uses the whole bitmap, and true allows the system to back up the
            // wallpaper.
            manager.setBitmap(bitmap, null, true, WallpaperManager.FLAG_LOCK);
            return true;
        } catch (final Exception e) {
            // runs on a background thread, the toast needs the UI thread
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(ImageDetailActivity.this, "" + e, Toast.LENGTH_LONG).show();
                }
            });
            return false;
        }
    }

    /**
     * Shares the full imageUrl of the page through the cache-or-download path of shareFromUrl.
     */
    private void shareAtPosition(int currentPage) {
        String url = WallpaperStore.items.get(currentPage).imageUrl;
        shareFromUrl(url);
    }

    /**
     * Runs setWallpaper off the UI thread for the position passed to execute. The named helpers
     * hold the work of doInBackground, onProgressUpdate and onPostExecute.
     */
    public class WallpaperTask extends AsyncTask<Integer, Integer, Void> {

        protected Void setWallpaperInBackground(Integer... pos) {

            publishProgress(10);

            // A failure has shown its error, so cancelling keeps onPostExecute from reporting
            // success.
            if (!setWallpaper(pos[0])) cancel(false);

            return null;
        }

        protected void reportProgress(Integer... progress) {

        }

        protected void showSuccess(Void result) {

            // Runs on the UI thread from onPostExecute, which AsyncTask calls only when the task
            // was not cancelled.
            Toast.makeText(ImageDetailActivity.this, "Wallpaper set successfully.", Toast.LENGTH_LONG).show();
        }


        @Override
        protected void onPreExecute() {

        }

        @Override
        protected Void doInBackground(Integer... pos) {
            return setWallpaperInBackground(pos);

        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            reportProgress(progress);

        }

        @Override
        protected void onPostExecute(Void result) {
            showSuccess(result);
        }
    }

    /**
     * Same shape as WallpaperTask, but calls setLockscreen.
     */
    public class LockscreenTask extends AsyncTask<Integer, Integer, Void> {

        protected Void setLockscreenInBackground(Integer... pos) {

            publishProgress(10);

            // As in WallpaperTask, a failure cancels the task so that onPostExecute and its
            // success toast are skipped.
            if (!setLockscreen(pos[0])) cancel(false);

            return null;
        }

        protected void reportProgress(Integer... progress) {

        }

        protected void showSuccess(Void result) {
            Toast.makeText(ImageDetailActivity.this, "Lockscreen set successfully.", Toast.LENGTH_LONG).show();
        }

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected Void doInBackground(Integer... pos) {
            return setLockscreenInBackground(pos);

        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            reportProgress(progress);

        }

        @Override
        protected void onPostExecute(Void result) {
            showSuccess(result);

        }
    }

    /*Admob ad begins Here*/
    private void loadAdMobInterstitial() {
        //load admob ads
        interstitialAd = new InterstitialAd(this);
        // R.string.share_interstitial is the unit for all four actions on this screen, not only
        // for share.
        interstitialAd.setAdUnitId(getString(R.string.share_interstitial));
        AdRequest adRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest);
        // Every callback requests a new ad, so another button press can show one.
        interstitialAd.setAdListener(new AdListener() {

            @Override
            public void onAdFailedToLoad(int i) {
                //to reuse the ad
                AdRequest adRequest = new AdRequest.Builder().build();
                interstitialAd.loadAd(adRequest);

            }

            @Override
            public void onAdClosed() {
                AdRequest adRequest = new AdRequest.Builder().build();
                interstitialAd.loadAd(adRequest);
                // Runs the action recorded by the button that showed this ad, after the next ad
                // has been requested.
                runAction(currentPage, pendingAction);

            }

            @Override
            public void d() {
                AdRequest adRequest = new AdRequest.Builder().build();
                interstitialAd.loadAd(adRequest);
            }
        });
        /*Admob ad ends here*/

    }

    /**
     * Called from onCreate only when facebookAds is true. After a dismiss it runs the pending
     * action and loads the next ad; after an error it only reloads.
     */
    private void loadFacebookInterstitial() {
        //load facebook ads
        fbInterstitial = new com.facebook.ads.InterstitialAd(this, getString(R.string.fb_int));
        fbInterstitial.setAdListener(new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {

            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                //to reuse the ad
                runAction(currentPage, pendingAction);
                fbInterstitial.loadAd();
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                fbInterstitial.loadAd();
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Interstitial ad is loaded and ready to be displayed
            }

            @Override
            public void onAdClicked(Ad ad) {

            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }
        });

        fbInterstitial.loadAd();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.detail_pager);


        // Hides the status bar so the image fills the screen.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        Intent intent = getIntent();


        // Final so the click listeners can read it. It also guards every fbInterstitial use, since
        // that field is null when this is false.
        final boolean facebookAds = Boolean.parseBoolean(getString(R.string.fb_ad_enabled));
        if (facebookAds) {
            loadFacebookInterstitial();
        }

        loadAdMobInterstitial();
        // Items are filled before the pager adapter is created and the starting page is set.
        if (WallpaperStore.items == null || WallpaperStore.items.size() == 0)
            AppUtils.loadItems(this);
        // 0 when the extra is missing, so the first image shows.
        final int currentPos = intent.getIntExtra("currentPosition", 0);


        final ViewPager pager = findViewById(R.id.view_pager);
        pager.setAdapter(new ImagePagerAdapter(this));
        pager.setCurrentItem(currentPos);
        // true draws the pages in reverse order. The transformer runs for each page on every
        // scroll step.
        pager.setPageTransformer(true, new ParallaxPageTransformer());


        TextView share = findViewById(R.id.share);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The page is read at tap time. currentPage and pendingAction must be set before
                // any ad shows, since its callbacks read them.
                currentPage = pager.getCurrentItem();
                pendingAction = 0;
                // facebookAds is tested before fbInterstitial below, so the field is not read when
                // Facebook ads are off. Both ads also require a connection.
                boolean internetAvailable = AppUtils.isOnline(ImageDetailActivity.this);
                //show fb ad
                if (internetAvailable && facebookAds && fbInterstitial.isAdLoaded() &&
                        !fbInterstitial.isAdInvalidated()) {

                    fbInterstitial.show();
                } else if (internetAvailable && interstitialAd.isLoaded()) {
                    //show admob ads
                    interstitialAd.show();
                } else {

                    runAction(currentPage, pendingAction);
                }
            }
        });

        String content_type = getString(R.string.content_type);
        // For GIF content only share is offered. The other buttons are made visible and wired only
        // for other content types.
        if (!content_type.equalsIgnoreCase("gif")) {

            final TextView setAs = findViewById(R.id.setAs);
            final TextView setAsWallpaper = findViewById(R.id.setAsWallpaper);

            setAs.setVisibility(View.VISIBLE);
            setAsWallpaper.setVisibility(View.VISIBLE);

            setAsWallpaper.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    currentPage = pager.getCurrentItem();
                    pendingAction = 1;
                    boolean internetAvailable = AppUtils.isOnline(ImageDetailActivity.this);
                    //show fb ad
                    if (internetAvailable && facebookAds && fbInterstitial.isAdLoaded() &&
                            !fbInterstitial.isAdInvalidated()) {

                        fbInterstitial.show();

                    } else if (internetAvailable && interstitialAd.isLoaded()) {
                        //show admob ads
                        interstitialAd.show();
                    } else {
                        //start an async task with already loaded values
                        runAction(currentPage, pendingAction);
                    }

                }
            });

            setAs.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    currentPage = pager.getCurrentItem();
                    pendingAction = 2;
                    boolean internetAvailable = AppUtils.isOnline(ImageDetailActivity.this);

                    if (internetAvailable && facebookAds && fbInterstitial.isAdLoaded() &&
                            !fbInterstitial.isAdInvalidated()) {
                        //show fb ad
                        fbInterstitial.show();
                    } else if (internetAvailable && interstitialAd.isLoaded()) {
                        //show admob ads
                        interstitialAd.show();
                    } else {
                        //run the action without an ad
                        runAction(currentPage, pendingAction);

                    }


                }
            });

            // setLockscreen uses the setBitmap overload with FLAG_LOCK, added in API 24, so this
            // button is shown and wired only from that level on.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {

                TextView setAsLockscreen = findViewById(R.id.setAsLockscreen);
                setAsLockscreen.setVisibility(View.VISIBLE);

                setAsLockscreen.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        currentPage = pager.getCurrentItem();
                        pendingAction = 3;

                        boolean internetAvailable = AppUtils.isOnline(ImageDetailActivity.this);

                        if (internetAvailable && facebookAds && fbInterstitial.isAdLoaded() &&
                                !fbInterstitial.isAdInvalidated()) {
                            //show fb ad
                            fbInterstitial.show();
                        } else if (internetAvailable && interstitialAd.isLoaded()) {
                            //show admob ads
                            interstitialAd.show();
                        } else {
                            //start an async task with already loaded values
                            runAction(currentPage, pendingAction);
                        }


                    }
                });
            }

        }

        /* Find the Banner Ad view and laod the ad*/
        AdView adView = findViewById(R.id.adViewImgDetailBottom);
        AdRequest adRequest = new AdRequest.Builder().build();
        // Bottom banner, loaded on its own request.
        adView.loadAd(adRequest);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The action bar home item leaves this screen the same way the back button does.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onRestart() {
        super.onRestart();

        // Same refill check as onResume, which follows onRestart.
        if (WallpaperStore.items == null || WallpaperStore.items.size() == 0) {
            AppUtils.loadItems(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (WallpaperStore.items == null || WallpaperStore.items.size() == 0) {
            AppUtils.loadItems(this);
        }
    }


    /**
     * Positions run from -1 (one page to the left) through 0 (centered) to 1 (one page to the
     * right). Inside that range, the child whose id equals the current item of viewPager is moved
     * by -position times half the page width: width 1000 and position 0.5 give a translationX of
     * -250. Outside the range, the alpha of the page is set to 1.
     */
    class ParallaxPageTransformer implements ViewPager.PageTransformer {


        @Override
        public void transformPage(View view, float position) {


            int pageWidth = view.getWidth();

            if (position < -1) { // [-Infinity,-1)
                // This page is way off-screen to the left.
                view.setAlpha(1);

            } else if (position <= 1) { // [-1,1]

                if (viewPager != null) {
                    view.findViewById(viewPager.getCurrentItem()).setTranslationX(-position * (pageWidth / 2));
                }

            } else { // (1,+Infinity]
                // This page is way off-screen to the right.
                view.setAlpha(1);
            }
        }
    }

    /**
     * Downloads the original-size image through Glide off the UI thread. Then, on the UI thread,
     * it copies the image into the share cache file named as in shareFromUrl and shares it.
     */
    class ImageDownloadTask extends AsyncTask<String, Void, File> {
        private final Context context;
        private String url;

        public ImageDownloadTask(Context context) {
            this.context = context;
        }

        @Override
        protected File doInBackground(String... strings) {
            // Stored so that copyAndShare, running later on the UI thread, can derive the same
            // cache file name.
            url = strings[0];
            try {
                return Glide.with(context)
                        .downloadOnly()
                        .load(url)
                        .submit(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL)
                        .get();
            } catch (Exception e) {
                Log.w("SHARE", "Sharing " + url + " failed", e);
                // null tells copyAndShare to do nothing, so a failed download is only logged.
                return null;
            }

        }

        protected void copyAndShare(File f) {
            if (f == null) return;
            // Copy buffer of 1024 * 500 = 512,000 bytes.
            byte[] buffer = new byte[1024 * 500];
            try {

                InputStream src = new FileInputStream(f);

                File dir = new File(context.getCacheDir(), "images");
                if (!dir.exists()) {
                    dir.mkdirs();
                }
                File image = new File(dir, UrlFileNamer.toFileName(url) + "." + context.getString(R.string.content_type));

                FileOutputStream dest = new FileOutputStream(image);
                while (true) {
                    // read returns -1 at end of file. Each pass writes only the bytes actually
                    // read, so the last, shorter chunk is copied exactly.
                    int read = src.read(buffer);
                    if (read == -1) {
                        break;
                    }
                    dest.write(buffer, 0, read);
                }
                // Made readable by all before sharing, as in saveAndSetAs.
                image.setReadable(true, false);
                dest.close();
                src.close();
                Uri uri = FileProvider.getUriForFile(context, getString(R.string.share_authority), image);
                shareUri(uri);
            } catch (Exception e) {
            }
        }

        @Override
        protected void onPostExecute(File result) {
            copyAndShare(result);
        }
    }
}
