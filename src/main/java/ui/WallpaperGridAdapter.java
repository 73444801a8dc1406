/*
 * Feeds a RecyclerView grid that mixes wallpaper cells with ad slots. Every adInterval-th
 * position, counting from one, is an ad, and wallpaperIndex maps the other positions back to
 * WallpaperStore.items. A wallpaper cell loads its image from the app's "images" cache folder when
 * a file for its URL is there. Otherwise it loads from the network and starts tasks that save the
 * image and the thumbnail into that folder under the same names. An ad cell builds a Facebook
 * banner when its holder is created and swaps in an AdMob banner if that banner fails. Taps on
 * wallpaper cells reach the listener given to setOnItemClickListener.
 */
package ui;

import android.content.Context;
import android.os.AsyncTask;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import util.UrlFileNamer;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.Target;
import com.doublenineapps.mahakal.wallpapers.R;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;

public class WallpaperGridAdapter extends RecyclerView.Adapter {
    /**
     * These view-type codes are returned by getItemViewType and stored on each holder to choose
     * its layout and binding.
     */
    int itemType = 1;
    int adType = 2;
    private LayoutInflater inflater;
    private OnItemClickListener clickListener;
    private Context context;

    WallpaperGridAdapter(Context ctx) {
        inflater = LayoutInflater.from(ctx);
        context = ctx;
    }

    /**
     * For example, with adInterval 5 and 8 wallpapers, the count is 8 + 8 / 4 = 10 positions, with
     * ads at 4 and 9.
     */
    @Override
    public int getItemCount() {
        // One ad slot follows every adInterval - 1 wallpapers, so adInterval must be above one.
        return WallpaperStore.items.size() + WallpaperStore.items.size() / (AdConfig.adInterval - 1);
    }

    @Override
    public int getItemViewType(int position) {
        // The position is zero-based, hence the +1. With adInterval 5, positions 4, 9, 14 and so
        // on are ads.
        return ((position + 1) % AdConfig.adInterval == 0) ? adType : itemType;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
        // Ad holders also pass through here. Their index is computed but ignored, because
        // bindGridItem acts only on itemType holders. Every holder is a WallpaperViewHolder, so
        // the cast holds.
        bindGridItem((WallpaperGridAdapter.WallpaperViewHolder) holder, wallpaperIndex(i));
    }

    /**
     * The index in WallpaperStore.items of the wallpaper at this grid position: the ad slots
     * before it are skipped.
     */
    int wallpaperIndex(int position) {
        // With adInterval 5, position 6 gives 6 - 7 / 5 = 5. Positions 0 to 3 map to items 0 to 3,
        // position 4 is an ad, and positions 5 and 6 map to items 4 and 5.
        return position - (position + 1) / AdConfig.adInterval;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    void setOnItemClickListener(OnItemClickListener listener) {
        this.clickListener = listener;
    }

    /**
     * Here position is already the index in WallpaperStore.items, not the grid position.
     */
    public void bindGridItem(WallpaperViewHolder holder, int position) {

        if (holder.viewType == itemType) {
            try {
                final ImageView mGifImageView = holder.itemView.findViewById(R.id.home_grid_gif);
                File cacheDir = new File(context.getCacheDir(), "images");
                if (!cacheDir.exists()) {
                    cacheDir.mkdirs();
                }
                // This name matches the one GridImageSaveTask writes, so once a save has finished,
                // later binds of the cell read from disk.
                String fileName = UrlFileNamer.toFileName(WallpaperStore.items.get(position).imageUrl) + "." + context.getString(R.string.content_type);
                final File file = new File(cacheDir, fileName);
                if (file.exists()) {
                    Glide.with(context)
                            .load(file)
                            .thumbnail(Glide.with(context).load(R.drawable.empty_3))
                            .into(mGifImageView);
                } else {
                    Glide.with(context)
                            .load(WallpaperStore.items.get(position).imageUrl)
                            .thumbnail(Glide.with(context).load(R.drawable.empty_3))
                            .into(mGifImageView);

                    // Two separate tasks are needed because each AsyncTask instance executes only
                    // once.
                    new GridImageSaveTask(context).execute(WallpaperStore.items.get(position).imageUrl);
                    new GridImageSaveTask(context).execute(WallpaperStore.items.get(position).thumbUrl);
                }
            } catch (Exception e) {
                // Any failure while binding shows a long toast with the index, the view type and
                // the exception message, and leaves the cell unchanged.
                Toast.makeText(context, position + " error " + holder.viewType + e.getMessage(), Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Any type other than itemType gets the ad layout and an ad holder.
     */
    public WallpaperViewHolder inflateViewHolder(ViewGroup parent, int type) {
        WallpaperViewHolder holder;
        View view;
        if (type == itemType) {
            view = inflater.inflate(R.layout.home_grid_item, parent, false);
            holder = new WallpaperViewHolder(view, itemType, context);
        } else {
            view = inflater.inflate(R.layout.ad_row, parent, false);
            holder = new WallpaperViewHolder(view, adType, context);
        }

        return holder;
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    /**
     * Each holder keeps its view type. Only wallpaper holders receive clicks, and only ad holders
     * have an adContainer.
     */
    public class WallpaperViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        int viewType;
        View itemView;

        private LinearLayout adContainer;

        public WallpaperViewHolder(View view, int type, final Context ctx) {
            super(view);
            this.itemView = view;
            viewType = type;
            if (type == itemType) {
                view.setOnClickListener(this);
            } else {
                adContainer = view.findViewById(R.id.banner_container);

                // The constructor runs only when a new holder is created, so each ad holder builds
                // and loads one banner and keeps it when recycled.
                final AdView adView = new AdView(ctx, ctx.getString(R.string.fb_big_banner), com.facebook.ads.AdSize.RECTANGLE_HEIGHT_250);
                adContainer.addView(adView);
                adView.loadAd();
                adView.setAdListener(new com.facebook.ads.AdListener() {
                    @Override
                    public void onError(Ad ad, AdError adError) {
                        // Fall back to an AdMob banner when the Facebook ad fails
                        try {
                            ((ViewGroup) adView.getParent()).removeView(adView);
                            // The fallback first removes the failed Facebook view from its parent,
                            // then adds an AdMob banner to the same container. Any exception
                            // during the swap is ignored.
                            com.google.android.gms.ads.AdView mAlternateAdView = new com.google.android.gms.ads.AdView(ctx);
                            mAlternateAdView.setAdSize(com.google.android.gms.ads.AdSize.e);
                            mAlternateAdView.setAdUnitId(ctx.getString(R.string.detail_banner));
                            final com.google.android.gms.ads.AdRequest adRequest1 = new com.google.android.gms.ads.AdRequest.Builder().build();
                            mAlternateAdView.loadAd(adRequest1);
                            adContainer.addView(mAlternateAdView);
                        } catch (Exception ex) {

                        }
                    }

                    // Apart from onError, the listener's callbacks do nothing.
                    @Override
                    public void onAdLoaded(Ad ad) {

                    }

                    @Override
                    public void onAdClicked(Ad ad) {

                    }

                    @Override
                    public void onLoggingImpression(Ad ad) {

                    }
                });
            }
        }

        @Override
        public void onClick(View view) {
            // Clicks are dropped while no listener is set. The listener gets the wallpaper's index
            // in the list.
            if (clickListener != null) clickListener.onItemClick(view, wallpaperIndex(getAdapterPosition()));
        }
    }

    /**
     * Each task instance downloads and caches one URL, both in the background. currentUrl is set
     * by downloadImage and used again by saveToCache.
     */
    class GridImageSaveTask extends AsyncTask<String, Void, File> {
        /**
         * This is the same download-then-copy sequence as the pager's task, writing to the same
         * cache folder and names.
         */
        private final Context context;
        private String currentUrl;

        public GridImageSaveTask(Context context) {
            this.context = context;
        }

        protected File downloadImage(String... params) {
            currentUrl = params[0];
            try {
                // This blocks until Glide returns the original-size file. A failure is logged and
                // returns null, which stops saveToCache early.
                return Glide.with(context).downloadOnly().load(currentUrl).submit(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL).get();
            } catch (Exception ex) {
                Log.w("SHARE", "Sharing " + currentUrl + " failed", ex);
                return null;
            }
        }

        protected void saveToCache(File imageFile) {
            if (imageFile == null) return;
            // The buffer copies up to 512,000 bytes per read until read returns -1 at the end of
            // the file.
            int len = 500 * 1024;
            byte[] buffer = new byte[len];
            int n = -1;

            try {
                InputStream is = new FileInputStream(imageFile);

                File cacheDir = new File(context.getCacheDir(), "images");
                if (!cacheDir.exists()) {
                    cacheDir.mkdirs();
                }
                String fileName = UrlFileNamer.toFileName(currentUrl) + "." + context.getString(R.string.content_type);
                File finalImageFile = new File(cacheDir, fileName);

                FileOutputStream fos = new FileOutputStream(finalImageFile);
                while ((n = is.read(buffer)) != -1) {
                    fos.write(buffer, 0, n);
                }
                // The second argument false makes the cached copy readable by all users.
                finalImageFile.setReadable(true, false);
                fos.close();
                is.close();
            } catch (Exception ex) {
                // Caching is best-effort; failures are ignored.
            }
        }

        /**
         * doInBackground downloads first, because saveToCache needs currentUrl, which
         * downloadImage sets.
         */
        @Override
        protected File doInBackground(String... params) {
            File imageFile = downloadImage(params);
            saveToCache(imageFile);
            return imageFile;
        }
    }
}
