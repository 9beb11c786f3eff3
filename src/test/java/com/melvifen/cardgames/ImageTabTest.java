/*
 * Robolectric tests of ImageTab, the grid for one game category, hosted alone in a bare
 * AppCompatActivity. The category goes in the params argument and also names the cache file,
 * category.json in the external /app/ directory, and the JSON key inside it. Tests cover a first
 * fetch, a cache shown at once with ads and then refreshed on disk, retry after failure or error
 * status, a corrupt cache, early removal, long press and the MainFragment pager.
 */
package com.melvifen.cardgames;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.ads.NativeAd;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import gamesapi.GamesServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ImageTabTest {

    /**
     * Reassigned in one test, so file() and add() always use the current host.
     */
    private AppCompatActivity activity;

    @Before
    public void setUp() throws Exception {
        GamesServer.start();
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
    }

    private File file(String name) {
        return new File(activity.getExternalFilesDir("/app/"), name);
    }

    private RecyclerView addImageTab() {
        return addImageTab("cards");
    }

    private RecyclerView addImageTab(String category) {
        ImageTab tab = new ImageTab();
        Bundle args = new Bundle();
        args.putString("params", category);
        tab.setArguments(args);
        add(tab);
        // Found through the activity because the tab's view sits in android.R.id.content.
        return activity.findViewById(R.id.gridView1);
    }

    private void add(Fragment fragment) {
        // commitNow builds the fragment's view before returning, so the grid can be looked up
        // right away.
        activity.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, fragment).commitNow();
    }

    private static JSONArray cached(File file) throws Exception {
        return NewHomeTabTest.read("cards", "cards");
    }

    private static GridAdapter adapter(RecyclerView grid) {
        return (GridAdapter) grid.getAdapter();
    }

    @Test
    public void withoutCacheFetchesShowsAndCachesTheGames() throws Exception {
        RecyclerView grid = addImageTab();
        // The adapter and the cache file appear separately, so both are waited for.
        Looping.until(() -> grid.getAdapter() != null && file("cards.json").exists());
        assertEquals(View.VISIBLE, grid.getVisibility());
        // 24 is the server's count for the cards category; its first game is Crazy Eights.
        assertEquals(24, grid.getAdapter().getItemCount());
        assertEquals(2, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        JSONArray saved = cached(file("cards.json"));
        assertEquals(24, saved.length());
        assertEquals("Crazy Eights", saved.getJSONObject(0).getString("name"));
    }

    @Test
    public void withCacheShowsItWithAdsAndRefreshesTheFile() throws Exception {
        // 22 cached games: with two ads the adapter holds 24, games at 0 to 9, an ad at 10, games
        // at 11 to 20, an ad at 21, games at 22 and 23.
        JSONArray games = new JSONArray();
        for (int i = 0; i < 22; i++) {
            games.put(new JSONObject().put("name", "Cached " + i).put("link", "https://x.example/" + i)
                    .put("imageurl", "https://x.example/" + i + ".png").put("type", "game"));
        }
        File cache = file("cards.json");
        FavFunction.writeJsonFile(cache, new JSONObject().put("cards", games).toString());

        RecyclerView grid = addImageTab();
        GridAdapter adapter = adapter(grid);
        // No wait here: the cached list is expected to be shown as soon as the tab is added.
        assertEquals(View.VISIBLE, grid.getVisibility());
        assertEquals(24, adapter.getItemCount());
        assertEquals("Cached 0", ((CardContainer) adapter.getCards().get(0)).name);
        assertTrue(adapter.getCards().get(10) instanceof NativeAd);
        assertTrue(adapter.getCards().get(21) instanceof NativeAd);
        GridLayoutManager.SpanSizeLookup spans = ((GridLayoutManager) grid.getLayoutManager()).getSpanSizeLookup();
        // An ad spans both columns; a game takes one.
        assertEquals(2, spans.getSpanSize(10));
        assertEquals(1, spans.getSpanSize(9));

        // Scrolls so the holder for position 10 is bound before its title is read.
        grid.scrollToPosition(10);
        Looping.until(() -> grid.findViewHolderForAdapterPosition(10) != null);
        TextView title = grid.findViewHolderForAdapterPosition(10).itemView.findViewById(R.id.native_ad_title);
        assertEquals("Sample ad 1", title.getText().toString());

        // The file is rewritten with the server's 24 games in the background, while the shown list
        // stays the cached one.
        Looping.until(() -> cached(cache).getJSONObject(0).getString("name").equals("Crazy Eights"));
        assertEquals(24, cached(cache).length());
        assertEquals("Cached 0", ((CardContainer) adapter.getCards().get(0)).name);
    }

    @Test
    public void failedFetchOffersRetryThatLoadsTheGames() throws Exception {
        RecyclerView grid;
        View retry;
        // Stopped before the tab is added so the first fetch fails; restarted in finally so the
        // retry, and later tests, find the server even if an assertion fails.
        GamesServer.stop();
        try {
            grid = addImageTab();
            retry = activity.findViewById(R.id.linlaRetry);
            Looping.until(() -> retry.getVisibility() == View.VISIBLE);
            assertEquals(View.GONE, grid.getVisibility());
        } finally {
            GamesServer.start();
        }
        retry.performClick();
        Looping.until(() -> grid.getVisibility() == View.VISIBLE);
        assertEquals(24, grid.getAdapter().getItemCount());
        assertEquals(View.GONE, retry.getVisibility());
    }

    @Test
    public void errorStatusOffersRetryOrKeepsTheCache() throws Exception {
        // The server answers the unknown category with an error status, which is expected to show
        // retry.
        addImageTab("unknown");
        View retry = activity.findViewById(R.id.linlaRetry);
        Looping.until(() -> retry.getVisibility() == View.VISIBLE);

        FavFunction.writeJsonFile(file("unknown.json"), "{\"unknown\":[{\"name\":\"Kept\",\"link\":\"https://x.example/\",\"imageurl\":\"https://x.example/a.png\"}]}");
        // A fresh host, so the second tab starts from the cache written just above.
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        RecyclerView grid = addImageTab("unknown");
        // settle, not until, as nothing visible changes; it lets the failing refresh finish before
        // the file is checked still to hold Kept.
        Looping.settle();
        assertEquals(1, grid.getAdapter().getItemCount());
        assertEquals("Kept", NewHomeTabTest.read("unknown", "unknown").getJSONObject(0).getString("name"));
    }

    @Test
    public void corruptCacheIsFetchedAgainAndRewritten() throws Exception {
        // Truncated JSON that cannot be parsed.
        FavFunction.writeJsonFile(file("cards.json"), "{\"cards\":");
        RecyclerView grid = addImageTab();
        Looping.until(() -> grid.getAdapter() != null);
        assertEquals(24, grid.getAdapter().getItemCount());
        assertEquals(24, cached(file("cards.json")).length());
    }

    @Test
    public void leavingBeforeTheServerAnswersDoesNotCrash() throws Exception {
        addImageTab();
        Fragment tab = activity.getSupportFragmentManager().getFragments().get(0);
        // Removed before the server answers; settle lets the answer arrive, and the test passes if
        // nothing throws.
        activity.getSupportFragmentManager().beginTransaction().remove(tab).commitNow();
        Looping.settle();
    }

    @Test
    public void longPressThenNoAddsTheGameToFavourites() throws Exception {
        RecyclerView grid = addImageTab();
        Looping.until(() -> grid.getAdapter() != null && grid.getChildCount() > 0);
        // Position 1 of the cards category is War.
        View item = grid.getLayoutManager().findViewByPosition(1);
        assertTrue(item.performLongClick());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(((TextView) dialog.findViewById(R.id.txt_dia)).getText().toString().contains("War"));
        // Even No is expected to store the game as a favourite with its link.
        dialog.findViewById(R.id.btn_no).performClick();
        JSONArray favs = NewHomeTabTest.read("cardfavourites", "favourites");
        assertEquals(1, favs.length());
        assertEquals("War", favs.getJSONObject(0).getString("name"));
        assertEquals("https://games.example/cards/war", favs.getJSONObject(0).getString("link"));
    }

    @Test
    public void mainFragmentPagerShowsNumberedPrimaryPages() throws Exception {
        add(new MainFragment());
        ViewPager pager = activity.findViewById(R.id.pager);
        // MainFragment's pager has 6 pages; page 0 is a RelativeLayout on the primary color with a
        // white TextView showing 0.
        assertEquals(6, pager.getAdapter().getCount());
        Looping.until(() -> pager.getChildCount() > 0);
        RelativeLayout page = (RelativeLayout) pager.getChildAt(0);
        assertEquals(ContextCompat.getColor(activity, R.color.colorPrimary),
                ((ColorDrawable) page.getBackground()).getColor());
        TextView number = (TextView) page.getChildAt(0);
        assertEquals("0", number.getText().toString());
        assertEquals(Color.WHITE, number.getCurrentTextColor());
    }
}
