/*
 * Hosts the main screen: a two-tab pager of all games and favorites, a banner ad with a fallback,
 * a share button and a rating prompt. onCreate wires these in order, setting the banner listener
 * before the load so a banner error can switch to the AdMob view. When the activity is started
 * from a shortcut, the extras name a game and the activity opens it at once. It launches an
 * installed app, sends the user to the app's store page, or opens a web link in a browser.
 * onDestroy releases the banner.
 */
package com.melvifen.cardgames;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.morsebyte.shailesh.twostagerating.TwoStageRate;

import java.util.List;
import java.util.Vector;

public class MainTabActivity extends AppCompatActivity {

    private final String TAG = MainTabActivity.class.getSimpleName();
    private AdView adView;
    VIewPagerAdapter adapter;
    ViewPager pager;
    SlidingTabLayout tabs;
    String Titles[] = {"All Games", "Favorites"};
    Vector<CardContainer> cards = new Vector<CardContainer>();
    private Button loginOrlogoutItem,uploadItem;
    public static String user_email;
    com.google.android.gms.ads.AdView mAdView;

    /**
     * Equals the two entries of Titles; both are passed to VIewPagerAdapter.
     */
    int Numboftabs = 2;
    boolean end = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_with_tabs_new);


        ///FacebookAd
        adView = new AdView(this, "YOUR_BANNER_PLACEMENT_ID", AdSize.BANNER_HEIGHT_50);
        // The banner is created in code and placed into this container.
        LinearLayout adContainer = findViewById(R.id.fb_banner_container);
        adContainer.addView(adView);
        //Admob
        mAdView = findViewById(R.id.adView);
        adView.setAdListener(new AdListener(){
            // Fall back to AdMob when the Facebook banner fails
            @Override
            public void onError(Ad ad, AdError adError) {
                // The AdMob view is shown and loaded only after the Facebook banner reports an
                // error; the other callbacks do nothing.
                mAdView.setVisibility(View.VISIBLE);
                Bundle extras = new Bundle();
                // Passed as network extras to cap the content rating of the ads served.
                extras.putString("max_ad_content_rating", "T");
                AdRequest request = new AdRequest.Builder()
                        .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                        .build();
                mAdView.loadAd(request);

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
        // Starts after the listener is set, so an early error still reaches the fallback.
        adView.loadAd();

        adapter = new VIewPagerAdapter(getSupportFragmentManager(), Titles, Numboftabs);

        pager = findViewById(R.id.pager);
        pager.setAdapter(adapter);

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("Card Games");

        TabLayout tabLayout = findViewById(R.id.tab_layout);
        // The layout may lack this view; the pager is also bound to SlidingTabLayout below.
        if (tabLayout != null) {
            tabLayout.setupWithViewPager(pager);
        }

        final ImageView shareicon = toolbar.findViewById(R.id.shareicon);
        shareicon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Hands fixed promotional text to whichever app handles a plain-text send,
                    // with no chooser shown.
                    Intent sendIntent = new Intent();
                    sendIntent.setAction(Intent.ACTION_SEND);
                    sendIntent.putExtra(Intent.EXTRA_TEXT,"I found this great app having a lot of fun card games in one app. You too download 101 Game Store this app from http://store.example/download .");
                    sendIntent.setType("text/plain");
                    startActivity(sendIntent);

                }
            });

        Drawable myrawdrawable = ContextCompat.getDrawable(this, R.drawable.ic_launcher_background);
        myrawdrawable.setColorFilter(new PorterDuffColorFilter(ContextCompat.getColor(this, R.color.colorAccent), PorterDuff.Mode.MULTIPLY));

        // Assiging the Sliding Tab Layout View
        tabs = findViewById(R.id.tabs);
        tabs.setDistributeEvenly(true); // To make the Tabs Fixed set this true, This makes the tabs Space Evenly in Available width

// Setting Custom Color for the Scroll bar indicator of the Tab View
        tabs.setSelectedIndicatorColors(ContextCompat.getColor(this, R.color.colorAccent));

// Setting the ViewPager For the SlidingTabsLayout
        tabs.setViewPager(pager);

//        Rate app
        TwoStageRate twoStageRate = TwoStageRate.with(this);

        // Thresholds for the rating library are 3 days since install, 5 launches and 8 events;
        // showIfMeetsConditions decides whether the prompt appears.
        twoStageRate.setInstallDays(3)
                .setLaunchTimes(5)
                .setEventsTimes(8);

        twoStageRate.showIfMeetsConditions();
//Shortcut open original
        if(getIntent().getExtras()!=null) {
            // A shortcut intent must carry GAME_TYPE, since equals is called on it and a missing
            // one throws.
            if (getIntent().getExtras().getBoolean("FROM_SHORTCUT")) {
                // Ordinary launches skip this block, since getBoolean gives false when
                // FROM_SHORTCUT is absent.
                String imgurl = getIntent().getExtras().getString("IMAGE_URL");
                String gamelink = getIntent().getExtras().getString("WEB_LINK");
                String gamename = getIntent().getExtras().getString("GAME_NAME");
                String gametype = getIntent().getExtras().getString("GAME_TYPE");
                String gamepackagename = getIntent().getExtras().getString("GAME_PACKAGE_NAME");

                int app_installed = 0;
                List<ApplicationInfo> packages = getPackageManager().getInstalledApplications(0);

                // Scans all installed packages for the game's package, never counting the pinned
                // browser package. If the game's package name were that browser's, app_installed
                // would stay 0 and the store page would open.
                for (int z = 0; z < packages.size(); z++) {
                    if (!"com.android.chrome".equals(packages.get(z).packageName)) {
                        if (packages.get(z).packageName.equals(gamepackagename)) {
                            app_installed = 1;
                        }
                    }
                }
                // For "app", an installed game is started through its launch intent, and nothing
                // happens if the package has none. Otherwise a market URI is tried, and if
                // starting it throws, a web store page opens instead.
                if (gametype.equals("app")) {
                    if (app_installed != 0) {
                        // app is installed open app
                        Intent launchintent = getPackageManager().getLaunchIntentForPackage(gamepackagename);
                        if (launchintent != null) {
                            startActivity(launchintent);
                        }
                    } else {
                        // if app is not installed then open playstore to install.
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        try {
                            intent.setData(Uri.parse("market://details?id=" + gamepackagename));
                            startActivity(intent);
                        } catch (Exception ex) {
                            intent = new Intent(Intent.ACTION_VIEW);
                            intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + gamepackagename));
                            startActivity(intent);
                            Log.d(TAG, "Exception: " + ex.getMessage());

                        }

                    }


                } else if (gametype.equals("website")) {
                    // For "website", the link opens in the pinned browser package with a new-task
                    // flag. Any other type opens nothing and the tabs remain.
                    Intent i = new Intent("android.intent.action.VIEW", Uri.parse(gamelink));
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    i.setPackage("com.android.chrome");
                    try {
                        startActivity(i);
                    } catch (ActivityNotFoundException e) {
                        // Chrome browser presumably not installed so allow user to choose instead
                        i.setPackage(null);
                        startActivity(i);
                        Log.d(TAG, "Exception: " + e.getMessage());
                    }

                }
            }

        }
    }

    @Override
    protected void onDestroy() {
        // Destroys the banner before the activity itself is torn down.
        adView.destroy();
        super.onDestroy();
    }
}
