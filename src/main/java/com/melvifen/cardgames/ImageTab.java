/*
 * Shows one category's games as a two-column grid, reading a cached JSON file first and falling
 * back to the server. On activity creation getRecent looks for the category's cache file. When the
 * file parses, the grid is built from it, native ads are requested, and updategames rewrites the
 * file from the server without touching the grid. When the file is missing, too short or
 * unreadable, getRetroData fetches the list, builds the grid and writes the file, or shows a retry
 * panel that re-issues the request. The loaders share listCards, cards and adapterf with the span
 * lookup and with onAdsLoaded, which inserts loaded ads into the current adapter.
 */
package com.melvifen.cardgames;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdListener;
import com.facebook.ads.NativeAdsManager;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Serves as listener both for the ad manager's batch results and, through setAdListener, for each
 * ad placed in the grid.
 */
public class ImageTab extends Fragment implements NativeAdsManager.Listener, NativeAdListener {

    private final String TAG = ImageTab.class.getSimpleName();
    private RecyclerView gridView;
    private int gridPosition;
    /**
     * Element type Object leaves room for entries other than CardContainer; both loaders clear it
     * and refill it in step with listCards, one new CardContainer per game.
     */
    Vector<Object> cards = new Vector<Object>();
    ArrayList<CardContainer> listCards = new ArrayList<>();
    HashSet<String> currentCards = new HashSet<>();
    HashSet<String> preCards = new HashSet<>();
    View rootView = null;
    /**
     * Set on every onCreateView; the cache paths in the network callbacks are built from it.
     */
    private Context mContext;
    int count = 0;
    boolean refreshing = false;
    GridAdapter adapterf = null;
    SharedPreferences sharedPreferences;
    SharedPreferences.Editor editor;
    /**
     * Category key, used as the server path suffix, the cache file name and the single key inside
     * that file; it is "cards" unless the "params" argument replaces it.
     */
    String which = "cards";
    /**
     * Number of entries in the cache array, counted before duplicate links are dropped; it is only
     * written.
     */
    Integer storagelength =0;
    protected LinearLayout linlaProgressBar;
    protected LinearLayout linlaRetry;

    private NativeAdsManager nativeAdsManager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mContext = getContext();
        super.onCreate(savedInstanceState);
        return inflater.inflate(R.layout.imagegrid, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Asks for two native ads per load; loadAds is called only from getRecent, and the results
        // arrive in onAdsLoaded.
        nativeAdsManager = new NativeAdsManager(getContext(), "YOUR_NATIVE_PLACEMENT_ID", 2);
        nativeAdsManager.setListener(this);
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
        editor = sharedPreferences.edit();

        if(getArguments()!=null){
            which = getArguments().getString("params");

        }

        // getView is non-null here because onCreateView has already returned the inflated layout.
        rootView = getView();
        linlaProgressBar=rootView.findViewById(R.id.linlaProgress);
        TextView t = linlaProgressBar.findViewById(R.id.textView2);
        t.setText("Fetching games from the server...");
        gridView = rootView.findViewById(R.id.gridView1);
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(),2);

        // Native ads take the full row
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // adapterf is read at layout time, so the lookup follows the most recently built
                // adapter; before any adapter exists, every position takes one column.
                if (adapterf != null && adapterf.getCards().get(position) instanceof NativeAd)
                    return 2;

                return 1;
            }
        });

        gridView.setLayoutManager(layoutManager);
        // Kept hidden until a loader sets an adapter and makes it visible.
        gridView.setVisibility(View.INVISIBLE);
        getRecent();

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    private void refreshList(){
        Handler handler = new Handler();
        refreshing = true;
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                getRetroData();
            }
        }, 60*1000);

    }


    /**
     * Fetches the category, fills the grid and rewrites the cache. listCards and cards are cleared
     * first, so a repeated fetch does not duplicate cards. An error status counts as a failure.
     */
    private void getRetroData() {

        // With the default category the request path is "getgamesv2/cards"; updategames sends the
        // same request.
        Call<AllData> call = RestroFit.getService().getall("getgamesv2/"+which);
        call.enqueue(new Callback<AllData>() {
            @Override
            public void onResponse(Call<AllData> call, Response<AllData> response) {
                // The fragment has left its activity before the server answered.
                if (getContext() == null) {
                    return;
                }
                linlaProgressBar=rootView.findViewById(R.id.linlaProgress);
                linlaProgressBar.setVisibility(View.GONE);
                linlaRetry=rootView.findViewById(R.id.linlaRetry);
                linlaRetry.setVisibility(View.GONE);
                AllData allData = response.body();
                if (allData == null) {
                    // Routed through this callback's onFailure, so the grid is hidden and the
                    // retry panel shown.
                    onFailure(call, new Exception("HTTP " + response.code()));
                    return;
                }
                // Built alongside the two lists and written to the cache only after the grid is
                // shown.
                JSONArray jsonArray = new JSONArray();
                listCards.clear();
                cards.clear();

                // Each field passes through String.valueOf, so a null field becomes the text
                // "null" in both the card and the cache.
                for(int i=0; i<allData.getResults().size(); i++) {
                    String gameLink = String.valueOf(allData.getResults().get(i).getLink());
                    String imageLink = String.valueOf(allData.getResults().get(i).getThumb());
                    String gameName = String.valueOf(allData.getResults().get(i).getName());
                    String gameType = String.valueOf(allData.getResults().get(i).getType());
                    String gamePackageName = String.valueOf(allData.getResults().get(i).getPackageName());
                    try {
                        JSONObject fileobject = new JSONObject();
                        fileobject.put("name", gameName);
                        fileobject.put("link", gameLink);
                        fileobject.put("imageurl", imageLink);
                        fileobject.put("type", gameType);
                        fileobject.put("packagename", gamePackageName);
                        jsonArray.put(fileobject);
                    }
                    catch (Exception e){

                    }
                    // Each game yields two separate CardContainer objects, one per list.
                    listCards.add(new CardContainer(gameName, gameLink, imageLink, gameType, gamePackageName));
                    cards.add(new CardContainer(gameName, gameLink, imageLink, gameType, gamePackageName));
                }

                // A new adapter replaces any earlier one on each response; onAdsLoaded places ads
                // only into whichever adapter is current when the ads arrive.
                adapterf = new GridAdapter(getContext(), listCards, cards,"image");
                gridView.setAdapter(adapterf);
                gridView.setVisibility(View.VISIBLE);
                // Cache the fetched games
                try {
                    // The cache lives in the app-specific external files directory, e.g.
                    // "cards.json" for the default category; deleting and recreating it means the
                    // write starts from an empty file.
                    File file = new File(mContext.getExternalFilesDir("/app/"),  which + ".json");
                    if (file.exists()) {
                        file.delete();
                    }
                    file.createNewFile();
                    // The file holds one object keyed by the category, e.g.
                    // {"cards":[{"name":..,"link":..,"imageurl":..,"type":..,"packagename":..}]},
                    // which is the shape getRecent reads back.
                    JSONObject mainobject = new JSONObject();
                    mainobject.put(which, jsonArray);
                    FavFunction.writeJsonFile(file, mainobject.toString());
                } catch (Exception e) {
                    e.printStackTrace();

                }
            }

            @Override
            public void onFailure(Call<AllData> call, Throwable t) {

                gridView = rootView.findViewById(R.id.gridView1);
                GridLayoutManager layoutManager = new GridLayoutManager(getContext(),2);

                layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                    @Override
                    public int getSpanSize(int position) {
                        if (adapterf != null && adapterf.getCards().get(position) instanceof NativeAd)
                            return 2;

                        return 1;
                    }
                });
                gridView.setLayoutManager(layoutManager);
                // Only a later onResponse makes the grid visible again.
                gridView.setVisibility(View.GONE);
                linlaProgressBar=rootView.findViewById(R.id.linlaProgress);
                linlaProgressBar.setVisibility(View.GONE);
                linlaRetry=rootView.findViewById(R.id.linlaRetry);
                linlaRetry.setVisibility(View.VISIBLE);
                // Each failure sets a new listener that re-runs the whole request; the progress
                // panel stays hidden while it runs, and the retry panel stays shown until a
                // response arrives.
                linlaRetry.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getRetroData();
                    }
                });

            }
        });
    }

    //Load cached games to grid
    public void getRecent(){
        // Any exception in here, such as malformed JSON or an entry lacking name, link or
        // imageurl, lands in the catch below and triggers a network fetch.
        try {

            File file = new File(mContext.getExternalFilesDir("/app/"),  which + ".json");
            JSONArray jsonArray  = new JSONArray();
            if(file.exists()){
                String filedata = FavouriteTab.getStringFromFile(file.toString());
                // A file of zero or one character is fetched again, as is one that cannot be read.
                if(filedata.length()>1) {
                    JSONObject obj = new JSONObject(filedata);

                    // Throws if the key is absent, for example in a file holding another category;
                    // the outer catch then fetches the games again.
                    jsonArray = obj.getJSONArray(which);
                    storagelength = jsonArray.length();
                    listCards.clear();
                    cards.clear();
                    // Duplicates are dropped within this load only. For three entries where two
                    // share a link, two cards are built while storagelength stays 3.
                    HashSet<String> links = new HashSet<>();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject e = jsonArray.getJSONObject(i);
                        String gameName = e.getString("name");
                        String gameLink = e.getString("link");
                        String imageLink = e.getString("imageurl");
                        // type and packagename are optional; an entry with only name, link and
                        // imageurl still loads, with both left null.
                        String gameType = null;
                        String gamePackageName = null;
                        if(e.has("type")){
                            gameType = e.getString("type");
                        }
                        if(e.has("packagename")){
                            gamePackageName = e.getString("packagename");
                        }
                        // Skip duplicate links
                        if (!links.contains(gameLink)) {
                            links.add(gameLink);
                            listCards.add(new CardContainer(gameName, gameLink, imageLink, gameType, gamePackageName));
                            cards.add(new CardContainer(gameName, gameLink, imageLink, gameType, gamePackageName));
                        }
                    }
                linlaProgressBar=rootView.findViewById(R.id.linlaProgress);
                linlaProgressBar.setVisibility(View.GONE);
                    // The adapter exists before loadAds is called, so on this path onAdsLoaded has
                    // an adapter to fill.
                    adapterf = new GridAdapter(getContext(), listCards, cards,"image");
                    gridView.setAdapter(adapterf);
                    gridView.setVisibility(View.VISIBLE);
                    nativeAdsManager.loadAds();
                    // The refresh only rewrites the file; the grid keeps the cached list, and
                    // server changes appear the next time getRecent runs.
                    updategames();
                } else {
                    getRetroData();
                }
            }
            else {
                getRetroData();
                // Here the ads are requested right after the fetch is enqueued; if they arrive
                // before the response, adapterf is still null and onAdsLoaded places none.
                nativeAdsManager.loadAds();
            }
        }
        catch (Exception e){
            e.printStackTrace();
            getRetroData();
        }

    }

    // Refresh the cached games file from the server
    public void updategames() {

        // Same request as getRetroData, but the lists, adapter and grid are left as they are.
        Call<AllData> call = RestroFit.getService().getall("getgamesv2/"+which);
        call.enqueue(new Callback<AllData>() {
            @Override
            public void onResponse(Call<AllData> call, Response<AllData> response) {
                linlaProgressBar=rootView.findViewById(R.id.linlaProgress);
                linlaProgressBar.setVisibility(View.GONE);
                AllData allData = response.body();
                if (allData == null) {
                    return;
                }
                // Only the JSON is built here; listCards and cards keep the cached entries the
                // grid is showing.
                JSONArray jsonArray = new JSONArray();

                for(int i=0; i<allData.getResults().size(); i++) {
                    String gameLink = String.valueOf(allData.getResults().get(i).getLink());
                    String imageLink = String.valueOf(allData.getResults().get(i).getThumb());
                    String gameName = String.valueOf(allData.getResults().get(i).getName());
                    String gameType = String.valueOf(allData.getResults().get(i).getType());
                    String gamePackageName = String.valueOf(allData.getResults().get(i).getPackageName());
                    try {
                        JSONObject fileobject = new JSONObject();
                        fileobject.put("name", gameName);
                        fileobject.put("link", gameLink);
                        fileobject.put("imageurl", imageLink);
                        fileobject.put("type", gameType);
                        fileobject.put("packagename", gamePackageName);
                        jsonArray.put(fileobject);
                    }
                    catch (Exception e){

                    }

                }

                try {
                    // Replaces the file wholesale: if the server now returns 40 games, the file
                    // holds 40 entries while the grid still shows what was cached.
                    File file = new File(mContext.getExternalFilesDir("/app/"),  which + ".json");
                    if (file.exists()) {
                        file.delete();
                    }
                    file.createNewFile();
                    JSONObject mainobject = new JSONObject();
                    mainobject.put(which, jsonArray);
                    FavFunction.writeJsonFile(file, mainobject.toString());
                } catch (Exception e) {
                    e.printStackTrace();

                }

            }

            // A failed refresh, like an error status, leaves the existing cache file untouched.
            @Override
            public void onFailure(Call<AllData> call, Throwable t) {

            }
        });
    }


    @Override
    public void onError(Ad ad, AdError adError) {
        // Logs the placement and error details only; the grid is unaffected.
        Log.d(TAG,
                "Error:-\n" + "PlacementID:- "
                        + ad.getPlacementId() + "\n" + "ErrorCode:- "
                        + adError.getErrorCode() + "\n" + "ErrorMessage:- "
                        + adError.getErrorMessage());
    }

    @Override
    public void onAdLoaded(Ad ad) {
        Log.d(TAG, "onAdLoaded() executing\nPlacementId:- " + ad.getPlacementId());
    }

    @Override
    public void onAdClicked(Ad ad) {
        Log.d(TAG, "Ad clicked\n" + "PlacementId:- " + ad.getPlacementId());
    }

    @Override
    public void onLoggingImpression(Ad ad) {

    }

    @Override
    public void onAdsLoaded() {
        if (adapterf != null) {
            // Positions 10, 21, 32 and so on, 11 apart as the spacing passed to addNativeAd. The
            // bound is read again from getItemCount() on each pass.
            for (int i = 10; i < adapterf.getItemCount(); i += 11) {
                // With 25 items, slots 10 and 21 are tried, and a third slot is tried only once
                // the count exceeds 32. Where nextNativeAd gives null, that slot gets no ad and
                // the loop moves on. With fewer than 11 items the loop never runs.
                NativeAd ad = nativeAdsManager.nextNativeAd();
                if (ad != null) {
                    // Routes this ad's clicks and errors to the handlers in this fragment.
                    ad.setAdListener(this);
                    adapterf.addNativeAd(ad, i, 11);
                }
            }
        }
    }

    @Override
    public void onAdError(AdError adError) {

    }

    @Override
    public void onMediaDownloaded(Ad ad) {

    }
}
