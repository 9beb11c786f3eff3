/*
 * Robolectric tests of the home tab, which lists five card-game categories in a LinearLayout: a
 * title at child 2i and a two-column RecyclerView at 2i+1, so ten children once all are in. Each
 * category has a cache file named after it whose JSON key is also the category; existing files are
 * shown at once and then refreshed from the games server, otherwise each is fetched and saved.
 * Other tests cover a down or failing server, leaving early, playing a game and the long-press
 * dialog; read is shared with the other test classes.
 */
package com.melvifen.cardgames;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import gamesapi.GamesServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NewHomeTabTest {

    /**
     * Order matters: CATEGORIES[i] and TITLES[i] are checked against children 2i and 2i+1.
     */
    private static final String[] CATEGORIES = {"poker", "solitaire", "gin", "blackjack", "othercardgames"};
    private static final String[] TITLES = {"Poker Games", "Solitaire Games", "Gin Rummy Games", "Blackjack Games", "Other Card Games"};

    @Before
    public void startServer() throws Exception {
        GamesServer.start();
    }

    @Test
    public void withoutCacheFetchesEachCategoryInOrderAndCachesIt() throws Exception {
        final MainTabActivity activity = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        final LinearLayout categories = activity.findViewById(R.id.mainlinla);
        // Ten children: one title and one grid for each of the five categories.
        Looping.until(() -> categories.getChildCount() == 10);

        assertEquals(View.GONE, activity.findViewById(R.id.progressBar3).getVisibility());
        for (int i = 0; i < CATEGORIES.length; i++) {
            assertEquals(TITLES[i], ((TextView) categories.getChildAt(2 * i)).getText().toString());
            RecyclerView grid = (RecyclerView) categories.getChildAt(2 * i + 1);
            assertEquals(2, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
            JSONArray cached = cache(CATEGORIES[i]);
            // What the grid shows and what was cached must match in count.
            assertEquals(cached.length(), grid.getAdapter().getItemCount());
        }
        assertEquals("Texas Hold'em", cache("poker").getJSONObject(0).getString("name"));
        // Card text is bound after the grid is filled, so the first poker card is polled for.
        Looping.until(() -> name(categories, 0).equals("Texas Hold'em"));
    }

    @Test
    public void withCacheShowsTheFilesAndRefreshesThemFromTheServer() throws Exception {
        for (String category : CATEGORIES) {
            // This cache uses the thumb key where the favourites file uses imageurl.
            JSONObject game = new JSONObject().put("name", "Cached " + category).put("link", "https://cached.example/")
                    .put("thumb", "https://cached.example/a.png").put("type", "game").put("packagename", "null");
            FavFunction.writeJsonFile(file(category), new JSONObject().put(category, new JSONArray().put(game)).toString());
        }
        final MainTabActivity activity = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        final LinearLayout categories = activity.findViewById(R.id.mainlinla);
        // Checked without waiting: with every cache present, all ten children exist as soon as
        // setup returns.
        assertEquals(10, categories.getChildCount());
        Looping.until(() -> name(categories, 0).equals("Cached poker"));
        // Child 9 is the last category's grid, holding its one cached game.
        assertEquals(1, ((RecyclerView) categories.getChildAt(9)).getAdapter().getItemCount());

        // The five refreshes finish in no fixed order: each file is waited for.
        for (String category : CATEGORIES) {
            Looping.until(() -> !cache(category).getJSONObject(0).getString("name").startsWith("Cached"));
        }
    }

    @Test
    public void aCategoryThatFailsShowsEmptyAndTheNextOnesStillLoad() throws Exception {
        // With the server down every category fails, yet all ten children are still expected and
        // the progress bar hidden.
        GamesServer.stop();
        try {
            MainTabActivity activity = Robolectric.buildActivity(MainTabActivity.class).setup().get();
            final LinearLayout categories = activity.findViewById(R.id.mainlinla);
            Looping.until(() -> categories.getChildCount() == 10);
            assertEquals(View.GONE, activity.findViewById(R.id.progressBar3).getVisibility());
        } finally {
            GamesServer.start();
        }
        // The server answers an unknown category with an error status.
        NewHomeTab tab = new NewHomeTab();
        // Only the first category is changed, to unknown, before the tab is added; its grid is
        // expected to stay empty while solitaire, the next one, still gets its 4 games.
        tab.gameCategories = new String[]{"unknown", "solitaire", "gin", "blackjack", "othercardgames"};
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, tab).commitNow();
        final LinearLayout categories = host.findViewById(R.id.mainlinla);
        Looping.until(() -> categories.getChildCount() == 10);
        assertEquals(0, ((RecyclerView) categories.getChildAt(1)).getAdapter().getItemCount());
        assertEquals(4, ((RecyclerView) categories.getChildAt(3)).getAdapter().getItemCount());
    }

    @Test
    public void leavingBeforeTheServerAnswersDoesNotCrash() throws Exception {
        // The activity runs its whole lifecycle to destroy before answers arrive; settle lets them
        // come in, and the test passes if nothing throws.
        Robolectric.buildActivity(MainTabActivity.class).setup().pause().stop().destroy();
        Looping.settle();
    }

    @Test
    public void tapOnACardPlaysItInTheWebView() throws Exception {
        MainTabActivity activity = homeLoaded().get();
        // The tap goes to the first poker card's image view.
        firstPokerCard(activity).performClick();
        Intent play = shadowOf(activity).getNextStartedActivity();
        assertEquals(webViewActivity.class.getName(), play.getComponent().getClassName());

        // The intent the tap started is replayed to check what the game screen does with it.
        webViewActivity game = Robolectric.buildActivity(webViewActivity.class, play).setup().get();
        // The WebView is the first child of content, as webViewActivity sets it as the whole
        // content view.
        WebView view = (WebView) ((ViewGroup) game.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("https://games.example/poker/texas-holdem", shadowOf(view).getLastLoadedUrl());
        assertTrue(view.getSettings().getJavaScriptEnabled());
        assertEquals("Texas Hold'em", game.getTitle().toString());
    }

    @Test
    public void longPressYesAddsAFavouriteAndAShortcut() throws Exception {
        ActivityController<MainTabActivity> controller = homeLoaded();
        MainTabActivity before = controller.get();
        // Yes: the game is expected to become a favourite and a pinned shortcut.
        answer(before, R.id.btn_yes);
        // A collection while the icon loads, as when the activity is recreated, keeps the shortcut.
        System.gc();

        assertEquals("https://games.example/poker/texas-holdem", favourites().getJSONObject(0).getString("link"));
        final ShortcutManager shortcuts = before.getSystemService(ShortcutManager.class);
        // The dynamic shortcut, once pinned, is listed among the pinned ones.
        Looping.until(() -> shortcuts.getPinnedShortcuts().size() == 1);
        ShortcutInfo shortcut = shortcuts.getPinnedShortcuts().get(0);
        assertTrue(shortcut.isDynamic());
        assertEquals("Texas Hold'em", shortcut.getShortLabel().toString());
        assertEquals("https://games.example/poker/texas-holdem", shortcut.getIntent().getStringExtra("WEB_LINK"));
        // The answer recreates the activity; the new favourites page must list the one game.
        assertFavoritesPageLists(controller, before);
    }

    @Test
    public void longPressNoAddsAFavouriteOnly() throws Exception {
        ActivityController<MainTabActivity> controller = homeLoaded();
        MainTabActivity before = controller.get();
        answer(before, R.id.btn_no);

        assertEquals(1, favourites().length());
        // settle gives any shortcut work time to finish before none is checked for.
        Looping.settle();
        assertEquals(0, before.getSystemService(ShortcutManager.class).getPinnedShortcuts().size());
        assertFavoritesPageLists(controller, before);
    }

    /**
     * Long-presses the first poker card, checks the dialog is about favorites, and clicks the
     * given button.
     */
    private static void answer(MainTabActivity activity, int button) throws Exception {
        firstPokerCard(activity).performLongClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(((TextView) dialog.findViewById(R.id.txt_dia)).getText().toString().contains("favorites"));
        dialog.findViewById(button).performClick();
    }

    private static void assertFavoritesPageLists(ActivityController<MainTabActivity> controller, MainTabActivity before) {
        // A different instance shows the activity was recreated after the answer.
        assertNotSame(before, controller.get());
        FavouriteTab favourites = MainTabActivityTest.page(controller.get(), FavouriteTab.class);
        RecyclerView grid = favourites.getView().findViewById(R.id.gridView1);
        assertEquals(1, grid.getAdapter().getItemCount());
    }

    private static ActivityController<MainTabActivity> homeLoaded() throws Exception {
        final ActivityController<MainTabActivity> controller = Robolectric.buildActivity(MainTabActivity.class).setup();
        final LinearLayout categories = controller.get().findViewById(R.id.mainlinla);
        // Waits for all ten children and for the first poker card's name to be bound.
        Looping.until(() -> categories.getChildCount() == 10 && name(categories, 0).length() > 0);
        return controller;
    }

    private static View firstPokerCard(MainTabActivity activity) {
        // The poker grid is looked up by view id 0, the id the home tab is expected to give the
        // first category's grid.
        RecyclerView poker = ((LinearLayout) activity.findViewById(R.id.mainlinla)).findViewById(0);
        return poker.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.image_view);
    }

    private static String name(LinearLayout categories, int category) {
        RecyclerView grid = (RecyclerView) categories.getChildAt(2 * category + 1);
        RecyclerView.ViewHolder card = grid.findViewHolderForAdapterPosition(0);
        // An empty string while position 0 is not yet bound, so waiting callers keep polling.
        return card == null ? "" : ((TextView) card.itemView.findViewById(R.id.name)).getText().toString();
    }

    private static File file(String name) {
        // Cache files live in the external files directory /app/ as name.json.
        return new File(RuntimeEnvironment.getApplication().getExternalFilesDir("/app/"), name + ".json");
    }

    private static JSONArray cache(String category) throws Exception {
        return read(category, category);
    }

    private static JSONArray favourites() throws Exception {
        return read("cardfavourites", "favourites");
    }

    /**
     * Parses the whole file as a JSON object and returns the array under key; a missing key or
     * malformed file throws JSONException.
     */
    static JSONArray read(String file, String key) throws Exception {
        return new JSONObject(FavFunction.getStringFromFile(file(file).toString())).getJSONArray(key);
    }
}
