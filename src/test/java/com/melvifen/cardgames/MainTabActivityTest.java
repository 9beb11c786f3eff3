/*
 * Robolectric tests of MainTabActivity: its toolbar, two evenly split tabs, banner fallback, page
 * switching, share button, launches from a home-screen shortcut and the two-step rating prompt.
 * Each test builds the activity with setup(), acts on its views and reads what it started through
 * its shadow. installEuchre and page are shared with the favourites and home tab tests. The games
 * server is started first since the home page fetches from it.
 */
package com.melvifen.cardgames;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import gamesapi.GamesServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainTabActivityTest {

    /**
     * Milliseconds in one day, used to back-date the stored install time.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;

    @Before
    public void startServer() throws Exception {
        GamesServer.start();
    }

    @Test
    public void mainScreenShowsTabsBannerFallbackAndSwitchesPages() {
        MainTabActivity activity = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        assertEquals("Card Games", ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle());
        // The tabs view's first child is its strip of title TextViews.
        ViewGroup strip = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.tabs)).getChildAt(0);
        assertEquals("All Games", ((TextView) strip.getChildAt(0)).getText().toString());
        assertEquals("Favorites", ((TextView) strip.getChildAt(1)).getText().toString());
        assertTrue(strip.getWidth() > 0);
        // Each title gets half the strip's width, within one pixel, as the tabs are distributed
        // evenly.
        assertEquals(strip.getWidth() / 2f, strip.getChildAt(0).getWidth(), 1f);
        assertEquals(strip.getWidth() / 2f, strip.getChildAt(1).getWidth(), 1f);

        // The stand-in banner reports an error, so the AdMob view shows and loads.
        assertEquals(1, ((LinearLayout) activity.findViewById(R.id.fb_banner_container)).getChildCount());
        View adMob = activity.findViewById(R.id.adView);
        assertEquals(View.VISIBLE, adMob.getVisibility());
        assertNotNull(adMob.getBackground());

        ViewPager pager = activity.findViewById(R.id.pager);
        strip.getChildAt(1).performClick();
        assertEquals(1, pager.getCurrentItem());
        // The pager marks the shown page's fragment as visible to the user.
        assertTrue(page(activity, FavouriteTab.class).getUserVisibleHint());
        strip.getChildAt(0).performClick();
        assertEquals(0, pager.getCurrentItem());
        assertTrue(page(activity, NewHomeTab.class).getUserVisibleHint());
    }

    @Test
    public void shareIconSendsTheAppsText() {
        MainTabActivity activity = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        activity.findViewById(R.id.shareicon).performClick();
        Intent sent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("text/plain", sent.getType());
        assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).contains("card games"));
    }

    @Test
    public void shortcutLaunchesAnInstalledApp() {
        ComponentName game = installEuchre();
        // The intent carries FROM_SHORTCUT, so the activity is expected to start the game right
        // away.
        Intent started = startFromShortcut("app", "com.example.euchre", "https://store.example/apps/com.example.euchre");
        assertEquals(game, started.getComponent());
    }

    @Test
    public void shortcutOpensTheStorePageOfAnAppNotInstalled() {
        // Without installEuchre no app answers for the package, so the store page is opened
        // instead.
        Intent started = startFromShortcut("app", "com.example.euchre", "https://store.example/apps/com.example.euchre");
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("market://details?id=com.example.euchre", started.getDataString());
    }

    @Test
    public void shortcutOpensAWebsiteInTheBrowser() {
        Intent started = startFromShortcut("website", null, "https://hearts.example/");
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("https://hearts.example/", started.getDataString());
    }

    @Test
    public void ratingPromptWaitsForLaunchesAndDaysThenOpensTheStore() {
        SharedPreferences rating = RuntimeEnvironment.getApplication()
                .getSharedPreferences("two_stage_rate", Context.MODE_PRIVATE);
        // Install time four days back: launches 1 to 4 still show no prompt.
        rating.edit().putLong("install_time", System.currentTimeMillis() - 4 * DAY).commit();
        for (int launch = 1; launch <= 4; launch++) {
            Robolectric.buildActivity(MainTabActivity.class).setup();
            assertNull(ShadowAlertDialog.getLatestAlertDialog());
        }
        // The fifth launch is made only two days after install and also shows none.
        rating.edit().putLong("install_time", System.currentTimeMillis() - 2 * DAY).commit();
        Robolectric.buildActivity(MainTabActivity.class).setup();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // By the sixth launch, four days in, the prompt shows; Yes to enjoying leads to the rate
        // dialog, and Yes there opens this app's store page.
        rating.edit().putLong("install_time", System.currentTimeMillis() - 4 * DAY).commit();
        MainTabActivity activity = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        AlertDialog enjoy = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(enjoy.isShowing());
        enjoy.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs work the click posted to the main looper before the next dialog is read.
        ShadowLooper.idleMainLooper();
        AlertDialog rate = ShadowAlertDialog.getLatestAlertDialog();
        assertNotSame(enjoy, rate);
        rate.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("market://details?id=com.melvifen.cardgames",
                shadowOf(activity).getNextStartedActivity().getDataString());

        // After rating, a seventh launch shows no new dialog: the latest one is still the rate
        // dialog.
        Robolectric.buildActivity(MainTabActivity.class).setup();
        assertSame(rate, ShadowAlertDialog.getLatestAlertDialog());
    }

    /**
     * Opens the activity as a shortcut for a game called Euchre and returns the first intent it
     * started.
     */
    private static Intent startFromShortcut(String type, String packageName, String link) {
        Intent shortcut = new Intent(RuntimeEnvironment.getApplication(), MainTabActivity.class)
                .putExtra("FROM_SHORTCUT", true)
                .putExtra("GAME_NAME", "Euchre")
                .putExtra("WEB_LINK", link)
                .putExtra("IMAGE_URL", "http://127.0.0.1/thumbs/red.png")
                .putExtra("GAME_TYPE", type)
                .putExtra("GAME_PACKAGE_NAME", packageName);
        MainTabActivity activity = Robolectric.buildActivity(MainTabActivity.class, shortcut).setup().get();
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Installs a game app with a launcher activity. */
    static ComponentName installEuchre() {
        ComponentName game = new ComponentName("com.example.euchre", "com.example.euchre.Main");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(game);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(game, launcher);
        return game;
    }

    /**
     * Returns the first fragment of the given type held by the activity's fragment manager, or
     * fails with an AssertionError naming the type when none is there.
     */
    static <T extends Fragment> T page(MainTabActivity activity, Class<T> type) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }
}
