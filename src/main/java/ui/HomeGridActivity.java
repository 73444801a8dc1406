/*
 * Shows the wallpaper list as a two-column grid and opens ImageDetailActivity for a tapped cell.
 * onCreate loads the interstitials, fills WallpaperStore.items through AppUtils.loadItems when it
 * is empty, and then builds the grid. A tap stores its position in pendingPosition and shows a
 * Facebook interstitial if that is enabled and ready, or else an AdMob one if ready. The close
 * callback of the ad then opens the detail for the stored position. With no ad ready, the detail
 * opens at once, receiving the position as the "currentPosition" extra.
 */
package ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.doublenineapps.mahakal.wallpapers.R;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import util.AppUtils;

public class HomeGridActivity extends AppCompatActivity implements WallpaperGridAdapter.OnItemClickListener {
    /**
     * Built with this activity by loadAdMobInterstitial in onCreate. It is a separate field from
     * the one of the same name in ImageDetailActivity.
     */
    public InterstitialAd interstitialAd;
    WallpaperGridAdapter adapter;
    /**
     * Read once in onCreate. When it is false, fbInterstitial is never built, so each use of that
     * field tests this flag first.
     */
    boolean adsEnabled;
    private com.facebook.ads.InterstitialAd fbInterstitial;
    /**
     * Position of the last tapped cell. It is held while an ad is on screen so the ad close
     * callbacks can open it afterwards.
     */
    private int pendingPosition;

    private void openDetail(int position) {
        Intent intent = new Intent(this, ImageDetailActivity.class);

        // ImageDetailActivity reads this key with a default of 0, so its pager starts on the
        // tapped image.
        intent.putExtra("currentPosition", position);
        startActivity(intent);

    }

    private void loadAdMobInterstitial() {
        //load admob ads
        interstitialAd = new InterstitialAd(this);
        // The unit id comes from R.string.click_interstitial. ImageDetailActivity uses a different
        // unit for its own actions.
        interstitialAd.setAdUnitId(getString(R.string.click_interstitial));
        AdRequest adRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest);
        // Each callback below starts a fresh request, so a later tap can find a loaded ad after a
        // failure or after an ad was shown.
        interstitialAd.setAdListener(new AdListener() {

            @Override
            public void onAdFailedToLoad(int i) {
                //to reuse the ad
                AdRequest adRequest = new AdRequest.Builder().build();
                interstitialAd.loadAd(adRequest);

            }

            @Override
            public void onAdClosed() {
                // The next ad is requested before the detail opens, so the next tap may show one
                // again. The detail opens for the position stored by onItemClick, not for any
                // newer value.
                AdRequest adRequest = new AdRequest.Builder().build();
                interstitialAd.loadAd(adRequest);
                //open Detail Page for the pending position
                openDetail(pendingPosition);

            }

            @Override
            public void d() {
                AdRequest adRequest = new AdRequest.Builder().build();
                interstitialAd.loadAd(adRequest);
            }


        });
    }

    private void loadFacebookInterstitial() {
        //load facebook ads
        fbInterstitial = new com.facebook.ads.InterstitialAd(this, getString(R.string.fb_int));
        fbInterstitial.setAdListener(new com.facebook.ads.InterstitialAdListener() {

            @Override
            public void onInterstitialDisplayed(Ad ad) {

            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                //to reuse the ad
                openDetail(pendingPosition);
                fbInterstitial.loadAd();
            }

            // An error only starts a reload and does not open the detail. onItemClick only shows
            // this ad when it reports loaded and not invalidated.
            @Override
            public void onError(Ad ad, AdError error) {

                //to reuse the ad
                fbInterstitial.loadAd();

            }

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

        // Load a new interstitial.
        fbInterstitial.loadAd();

    }

    @Override
    public void onItemClick(View v, int position) {

        // Stored before any ad shows, because the dismiss and close callbacks read this field
        // instead of the argument.
        pendingPosition = position;

        // adsEnabled is tested before fbInterstitial in the condition below, so the field is not
        // read when it was never built. Both ads also require a connection; if neither is ready,
        // the detail opens directly.
        boolean internetAvailable = AppUtils.isOnline(this);

        //show fb ad
        if (internetAvailable && adsEnabled && fbInterstitial.isAdLoaded() &&
                !fbInterstitial.isAdInvalidated()) {

            fbInterstitial.show();
        } else if (internetAvailable && interstitialAd.isLoaded()) {
            //show admob ads
            interstitialAd.show();
        } else {
            //open detail activity without ad
            Log.d("TAG", "The interstitial wasn't loaded yet.");
            openDetail(pendingPosition);

        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activty_home_rv);

        Toolbar toolbar = findViewById(R.id.detail_toolbar);
        setSupportActionBar(toolbar);


        setTitle(getString(R.string.app_name));

        // Boolean.parseBoolean gives true only for the text "true", in any letter case; any other
        // text turns Facebook ads off.
        adsEnabled = Boolean.parseBoolean(getString(R.string.fb_ad_enabled));
        if (adsEnabled)
            loadFacebookInterstitial();

        loadAdMobInterstitial();

        // WallpaperStore.items is static and shared with the adapter and the detail screen, so it
        // is filled before the grid and its span lookup are built.
        if (WallpaperStore.items == null || WallpaperStore.items.size() == 0) {
            AppUtils.loadItems(this);
        }


        //recyclerView
        RecyclerView rv = findViewById(R.id.rv_grid);
        final GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 2);

        /* every adInterval-th item takes a whole row */
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // With adInterval 5, positions 4, 9 and 14 give (position + 1) % 5 == 0 and take
                // both columns as a full row; every other position takes one column.
                if ((position + 1) % AdConfig.adInterval == 0)
                    return 2;
                else
                    return 1;
            }
        });
        rv.setLayoutManager(gridLayoutManager);
        rv.addItemDecoration(new GridSpacingDecoration(10));
        adapter = new WallpaperGridAdapter(this);
        adapter.setOnItemClickListener(this);
        rv.setAdapter(adapter);

        /* Find the Banner Ad view and laod the ad*/
        AdView mAdView = findViewById(R.id.adViewGallery);
        AdRequest adRequest = new AdRequest.Builder().build();
        // The bottom banner loads on its own request, separate from the interstitials.
        mAdView.loadAd(adRequest);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case R.id.about:
                // The about menu item opens the R.string.policy address with ACTION_VIEW, in
                // whatever app handles it, rather than starting AboutActivity.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.policy))));
                return true;

            case R.id.share:
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);

                sendIntent.putExtra(Intent.EXTRA_TEXT, "Hey Checkout this app https://play.google.com/store/apps/details?id=com.example.wallpapers");
                sendIntent.setType("text/plain");
                startActivity(sendIntent);
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();

        // Refills the shared list if it is empty when the user comes back to this screen. onResume
        // repeats the same check.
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
}
