/*
 * Robolectric tests of the favourites page and of FavFunction. Most tests write a favourites JSON
 * file with write(), open the full MainTabActivity on its second page through open(), then act on
 * the grid's cards and check the started intent, the dialog, the list and the file read back by
 * stored(). That file under the app's external files directory is the state shared between the tab
 * and the checks. The games server is started first because opening the activity also builds its
 * home page.
 */
package com.melvifen.cardgames;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import gamesapi.GamesServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FavouriteTabTest {

    /**
     * The exact text the empty view is expected to show.
     */
    private static final String EMPTY = "You don't have any favorites. Long press a game to add it to favorites tab.";

    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void startServer() throws Exception {
        GamesServer.start();
    }

    @Test
    public void listsEachFavouriteOnceInTwoColumns() throws Exception {
        // The third entry repeats the first link, and only two items are expected, so a repeated
        // link is listed once.
        write(game("Hearts", "https://games.example/hearts", "game", "null"),
                game("Spades", "https://games.example/spades", "game", "null"),
                game("Hearts again", "https://games.example/hearts", "game", "null"));
        FavouriteTab tab = open();
        RecyclerView grid = tab.getView().findViewById(R.id.gridView1);
        assertEquals(2, grid.getAdapter().getItemCount());
        assertEquals(2, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        assertEquals(View.GONE, tab.getView().findViewById(R.id.linlaRetry).getVisibility());
    }

    @Test
    public void withoutFavouritesShowsTheEmptyMessage() throws Exception {
        // Checked first with no file written by this test, then with an empty favourites array.
        assertEmptyMessage(open());
        FavFunction.writeJsonFile(favourites(), "{\"favourites\":[]}");
        assertEmptyMessage(open());
    }

    @Test
    public void tapOpensEachTypeItsOwnWay() throws Exception {
        // Euchre gets a launcher activity and Canasta does not, so Canasta is expected to go to
        // its store page.
        ComponentName installed = MainTabActivityTest.installEuchre();
        write(game("Hearts", "https://games.example/hearts", "game", "null"),
                game("Euchre", "https://store.example/euchre", "app", "com.example.euchre"),
                game("Canasta", "https://store.example/canasta", "app", "com.example.canasta"),
                game("Spades", "https://spades.example/", "website", null));
        FavouriteTab tab = open();

        // Position 0 is a web game: it opens webViewActivity with its link and name, and all four
        // favourites are passed along as a parcelable list.
        Intent play = tap(tab, 0);
        assertEquals(webViewActivity.class.getName(), play.getComponent().getClassName());
        assertEquals("https://games.example/hearts", play.getStringExtra("WEB_LINK"));
        assertEquals("Hearts", play.getStringExtra("GAME_NAME"));
        assertEquals(4, play.getParcelableArrayListExtra(GridAdapter.PARCEL).size());
        assertEquals(installed, tap(tab, 1).getComponent());
        assertEquals("market://details?id=com.example.canasta", tap(tab, 2).getDataString());
        Intent site = tap(tab, 3);
        assertEquals(Intent.ACTION_VIEW, site.getAction());
        assertEquals("https://spades.example/", site.getDataString());
    }

    @Test
    public void shareIconSendsTheGame() throws Exception {
        write(game("Hearts", "https://games.example/hearts", "game", "null"));
        FavouriteTab tab = open();
        card(tab, 0).findViewById(R.id.shareicon).performClick();
        Intent sent = shadowOf(tab.getActivity()).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).startsWith("Hey! Let's play Hearts "));
    }

    @Test
    public void longPressRemovesOnlyOnYes() throws Exception {
        write(game("Hearts", "https://games.example/hearts", "game", "null"));
        FavouriteTab tab = open();
        RecyclerView grid = tab.getView().findViewById(R.id.gridView1);

        // No must leave both the grid and the file as they were; Yes must empty both and bring
        // back the empty message.
        Dialog dialog = longPress(tab);
        assertEquals("Do you want to remove Hearts from your favorites?",
                ((TextView) dialog.findViewById(R.id.txt_dia)).getText().toString());
        dialog.findViewById(R.id.btn_no).performClick();
        assertEquals(1, grid.getAdapter().getItemCount());
        assertEquals(1, stored().length());

        longPress(tab).findViewById(R.id.btn_yes).performClick();
        assertEquals(0, grid.getAdapter().getItemCount());
        assertEquals(0, stored().length());
        assertEmptyMessage(tab);
    }

    @Test
    public void favFunctionKeepsALinkOnceAndRemovesByIndex() throws Exception {
        FavFunction favourites = new FavFunction(context);
        // -1 means the link was not found.
        assertEquals(-1, favourites.removeFromFavorite("https://games.example/hearts"));
        favourites.addToFavorite("a.png", "https://games.example/hearts", "Hearts", "game", "null");
        favourites.addToFavorite("c.png", "https://games.example/hearts", "Hearts again", "game", "null");
        favourites.addToFavorite("b.png", "https://games.example/spades", "Spades", "game", "null");
        // Three adds but two entries: the add whose link is already stored is not kept.
        assertEquals(2, stored().length());

        // The return value is the index the removed entry had: Spades sat at 1, behind Hearts.
        assertEquals(1, new FavFunction(context).removeFromFavorite("https://games.example/spades"));
        assertEquals(-1, new FavFunction(context).removeFromFavorite("https://games.example/spades"));
        // The first Hearts entry is the one kept, not the later duplicate.
        assertEquals("Hearts", stored().getJSONObject(0).getString("name"));
        assertEquals(1, stored().length());
    }

    /**
     * Keys follow the favourites file layout; a null packageName makes org.json drop the key
     * altogether, while the string "null" is stored as text.
     */
    private static JSONObject game(String name, String link, String type, String packageName) throws Exception {
        return new JSONObject().put("name", name).put("link", link).put("imageurl", "https://games.example/a.png")
                .put("type", type).put("packagename", packageName);
    }

    private void write(JSONObject... games) throws Exception {
        JSONArray list = new JSONArray();
        for (JSONObject game : games) {
            list.put(game);
        }
        FavFunction.writeJsonFile(favourites(), new JSONObject().put("favourites", list).toString());
    }

    /**
     * Same path NewHomeTabTest.read resolves for the name cardfavourites.
     */
    private File favourites() {
        return new File(context.getExternalFilesDir("/app/"), "cardfavourites.json");
    }

    private JSONArray stored() throws Exception {
        return NewHomeTabTest.read("cardfavourites", "favourites");
    }

    private static FavouriteTab open() throws Exception {
        MainTabActivity activity = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        ((android.support.v4.view.ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(1);
        final FavouriteTab tab = MainTabActivityTest.page(activity, FavouriteTab.class);
        // Waits for either outcome, cards or the empty message, since the list may fill after
        // setup returns; Looping.until fails after its last try.
        Looping.until(() -> ((RecyclerView) tab.getView().findViewById(R.id.gridView1)).getChildCount() > 0
                || tab.getView().findViewById(R.id.linlaRetry).getVisibility() == View.VISIBLE);
        return tab;
    }

    private static View card(FavouriteTab tab, int position) {
        RecyclerView grid = tab.getView().findViewById(R.id.gridView1);
        // Returns the card's root view; the position must already be bound, or the holder is null.
        return grid.findViewHolderForAdapterPosition(position).itemView;
    }

    private static Intent tap(FavouriteTab tab, int position) {
        card(tab, position).performClick();
        // The intent the tap started, or null if it started nothing.
        return shadowOf(tab.getActivity()).getNextStartedActivity();
    }

    private static Dialog longPress(FavouriteTab tab) {
        card(tab, 0).performLongClick();
        return ShadowDialog.getLatestDialog();
    }

    private static void assertEmptyMessage(FavouriteTab tab) {
        View empty = tab.getView().findViewById(R.id.linlaRetry);
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals(EMPTY, ((TextView) empty.findViewById(R.id.textView5)).getText().toString());
    }
}
