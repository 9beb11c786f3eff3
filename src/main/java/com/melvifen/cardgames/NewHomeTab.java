/*
 * Builds the home screen as a vertical stack of category grids that load strictly one after
 * another. onActivityCreated starts with index 0. getLocalGames shows the category from its JSON
 * cache file or falls back to getRemoteGames, and either path ends in createRecyclerView, which
 * appends a title and a two-column grid to mainlinla and then starts the next index. Because
 * network callbacks sit inside that chain, each category waits until the one before it is shown,
 * even when its fetch failed. The name, link, thumb, type and packageName fields are shared
 * scratch values that every card parsed in either path overwrites.
 */
package com.melvifen.cardgames;

import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.File;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Home tab that lists the card game categories, each one as a titled grid.
 * Use the {@link NewHomeTab#newInstance} factory method to
 * create an instance of this fragment.
 */
public class NewHomeTab extends Fragment {
    // the fragment initialization parameters
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    /**
     * Read from the arguments bundle in onCreate; stays null when the fragment was built without
     * newInstance or the key was absent.
     */
    private String mParam1;
    private String mParam2;

    private OnFragmentInteractionListener mListener;

    /**
     * Root inflated in onCreateView; onActivityCreated looks up mainlinla and the progress bar
     * inside it, so it must be set first.
     */
    View view;
    LinearLayout mainlinla;
    /**
     * Set to the entry count of each cache file read, so it holds the count of the latest category
     * that was loaded from cache.
     */
    Integer storagelength=0;
    /**
     * Scratch values reused for every card; each CardContainer receives the values current when it
     * is constructed, so later overwrites do not change cards already built.
     */
    String name = null, thumb = null, link = null,type = null,packageName=null;
    Boolean fetching = true;
    TextView favHead;
    ProgressBar progressBar;
    /**
     * Parallel to gameTitles, so index id picks both. Each slug is also the cache file name, the
     * JSON key inside that file and the suffix of the request path: id 1 reads solitaire.json, key
     * solitaire, and requests getgamesv2/solitaire.
     */
    String[] gameCategories = { "poker", "solitaire","gin","blackjack","othercardgames"};
    String[] gameTitles = {"Poker Games","Solitaire Games","Gin Rummy Games","Blackjack Games","Other Card Games"};

    public NewHomeTab() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment NewHomeTab.
     */
    public static NewHomeTab newInstance(String param1, String param2) {
        // Arguments go in a Bundle rather than in fields because the framework restores the Bundle
        // when it recreates the fragment through the empty constructor.
        NewHomeTab fragment = new NewHomeTab();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments returns null for an instance made with the plain constructor, which leaves
        // both params null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_silde_home, container, false);
        return view;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mainlinla = view.findViewById(R.id.mainlinla);

        progressBar = view.findViewById(R.id.progressBar3);

        // Starts the category chain at index 0; createRecyclerView advances it, so nothing here
        // loops over the categories.
        getLocalGames(gameCategories[0],0);
    }

    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * Lets this fragment pass interaction events on to its host.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
    /**
     * Fetches a category from the server, rewrites its cache file and then shows it. If the call
     * fails or the body is null, the category is shown empty and the next one is started.
     */
    private void getRemoteGames(final String fromWhere, final int id){
        Snackbar.make(mainlinla,"Loading "+gameTitles[id],Snackbar.LENGTH_SHORT).show();
        fetching = true;
        // Final so both callbacks can use it; on failure it is passed on empty, which gives a
        // titled grid with no cards.
        final Vector<CardContainer> mcon = new Vector<>();
        Call<AllData> call = RestroFit.getService().getall("getgamesv2/"+fromWhere);
        call.enqueue(new Callback<AllData>() {
            @Override
            public void onResponse(Call<AllData> call, Response<AllData> response) {
                AllData data = response.body();
                // Retrofit leaves the body null for a non-2xx answer. Routing that through
                // onFailure still draws the category and keeps the chain moving instead of
                // stopping at this index.
                if (data == null) {
                    onFailure(call, new Exception("HTTP " + response.code()));
                    return;
                }
                JSONArray jar = new JSONArray();
                // String.valueOf turns a null field into the text "null", so a result with no
                // thumb is stored and shown with thumb "null" rather than skipped.
                for (int i = 0; i < data.getResults().size(); i++) {
                    name = String.valueOf(data.getResults().get(i).getName());
                    link = String.valueOf(data.getResults().get(i).getLink());
                    thumb = String.valueOf(data.getResults().get(i).getThumb());
                    type = String.valueOf(data.getResults().get(i).getType());
                    packageName = String.valueOf(data.getResults().get(i).getPackageName());
                    mcon.add(new CardContainer(name, link , thumb , type , packageName ));

                    try {
                        JSONObject obj = new JSONObject();
                        obj.put("name",name);
                        obj.put("link",link);
                        obj.put("thumb", thumb);
                        obj.put("type", type);
                        obj.put("packagename", packageName);
                        jar.put(obj);
                    }catch (Exception e){}
                }
                try {
                    // If the fragment has been detached, getContext() is null and the
                    // NullPointerException lands in the catch below: the cache is not written, and
                    // createRecyclerView then returns early.
                    File from = new File(getContext().getExternalFilesDir("/app/"), fromWhere+".json");
                    if (from.exists()){
                        // Deleted and recreated so that the new list replaces the old one rather
                        // than being added to it.
                        from.delete();
                    }
                    from.createNewFile();
                    JSONObject jsonobj = new JSONObject();
                    // Wrapped as an object whose only key is the slug, e.g. {"poker":[...]}, which
                    // is the shape getLocalGames reads back with getJSONArray(fromWhere).
                    jsonobj.put(fromWhere, jar);

                    FavFunction.writeJsonFile(from,jsonobj.toString());// writing to storage
                }catch (Exception e){
                    e.printStackTrace();
                }
                // Runs whether or not the cache write succeeded.
                createRecyclerView(fromWhere,mcon,id);

            }
            @Override
            public void onFailure(Call<AllData> call, Throwable t) {
                createRecyclerView(fromWhere,mcon,id);
            }
        });
    }


    /**
     * Shows a category from its cache file, then refreshes that file in the background for the
     * next load. The list already on screen is not redrawn with the refreshed data. Without a file,
     * or with one of one character or fewer or that cannot be read, it fetches from the network
     * instead.
     */
    public void getLocalGames(String fromWhere,int id){
        String content="";

        final Vector<CardContainer> mecon = new Vector<>();

        try {
            File from=new File(getContext().getExternalFilesDir("/app/"), fromWhere+".json");
            if (from.exists()) {
                content = FavouriteTab.getStringFromFile(from.toString());
                // A file of zero or one character counts as no cache.
                if (content.length()>1 ) {
                    JSONObject obj = new JSONObject(content);
                    JSONArray myarray = obj.getJSONArray(fromWhere);
                    storagelength=  myarray.length();
                    for (int i = 0; i < myarray.length(); i++) {
                        // getString throws when any of the five keys is missing, and the catch
                        // below then fetches the whole category from the network.
                        JSONObject jobj = myarray.getJSONObject(i);

                        name = jobj.getString("name");
                        link = jobj.getString("link");
                        thumb = jobj.getString("thumb");
                        type = jobj.getString("type");
                        packageName = jobj.getString("packagename");

                        mecon.add(new CardContainer(name , link , thumb ,type,packageName));
                    }
                    // createRecyclerView starts the next category before returning, so any
                    // following categories that are also cached are drawn first, and this refresh
                    // is requested after them.
                    createRecyclerView(fromWhere,mecon,id);
                    // refresh the cached list in the background
                    updategames(fromWhere);
                } else {
                    getRemoteGames(fromWhere,id);
                }
            } else {
                getRemoteGames(fromWhere,id);
            }
        } catch (Exception e) {
            e.printStackTrace();
            getRemoteGames(fromWhere,id);
        }

    }

    /**
     * Appends the category's title and grid to mainlinla, then continues the load chain. The grid
     * takes id and the title takes 100+id, so ids 0 to 4 and 100 to 104 do not collide.
     */
    void createRecyclerView(String fromWhere,  Vector<CardContainer> mcon ,int id){
        // The fragment has left its activity before the server answered.
        if (getContext() == null) {
            // Returning here also ends the chain, so later categories are not loaded.
            return;
        }
        // setting layout and creating recycler view
        RecyclerView recyclerView = new RecyclerView(getContext());
        recyclerView.setId(id);

        // setting title view
        TextView titleTv=new TextView(getContext());
        titleTv.setPadding(20,10,0,0);
        titleTv.setTextSize(20);
        titleTv.setId(100+id);
        titleTv.setText(gameTitles[id]);

        mainlinla.addView(titleTv);
        mainlinla.addView(recyclerView);

        // Two columns, matching the half-screen-width thumbnails that RecycleAdapter requests.
        recyclerView.setLayoutManager(new GridLayoutManager(getContext() , 2));
        RecycleAdapter mAdapter = new RecycleAdapter(getContext() , mcon , fromWhere);
        recyclerView.setAdapter(mAdapter);
        progressBar.setVisibility(View.GONE);
        // load the next category
        if(id < gameCategories.length-1)
            getLocalGames(gameCategories[id+1],id+1);
    }

    /**
     * Rewrites pname's cache file from the getgames/ path without touching the screen, so the new
     * list appears on the next load. A null body or a failed call leaves the existing file as it
     * was.
     */
    public void updategames(String pname){
        Call<AllData> call = RestroFit.getService().getall("getgames/"+pname);
        call.enqueue(new Callback<AllData>() {
            @Override
            public void onResponse(Call<AllData> call, Response<AllData> response) {
                AllData data = response.body();
                if (data == null) {
                    return;
                }
                JSONArray jar = new JSONArray();
                for (int i = 0; i < data.getResults().size(); i++) {
                    String gameLink = String.valueOf(data.getResults().get(i).getLink());
                    String imageLink = String.valueOf(data.getResults().get(i).getThumb());
                    String gameName = String.valueOf(data.getResults().get(i).getName());
                    String gameType = String.valueOf(data.getResults().get(i).getType());
                    String gamePackageName = String.valueOf(data.getResults().get(i).getPackageName());
                    try {
                        JSONObject obj = new JSONObject();
                        obj.put("name",gameName);
                        obj.put("link",gameLink);
                        obj.put("thumb", imageLink);
                        obj.put("type", gameType);
                        obj.put("packagename", gamePackageName);
                        jar.put(obj);
                    }catch (Exception e){}
                }
                try {
                    // A null context throws before the delete, so a detached fragment keeps its
                    // old cache. If the delete succeeds but the write fails, the file is left
                    // missing or empty and the next load goes to the network.
                    File from = new File(getContext().getExternalFilesDir("/app/"), pname+".json");
                    if (from.exists()){
                        from.delete();
                    }
                    from.createNewFile();
                    JSONObject jsonobj = new JSONObject();
                    jsonobj.put(pname, jar);
                    FavFunction.writeJsonFile(from,jsonobj.toString());// writing to storage
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
            @Override
            public void onFailure(Call<AllData> call, Throwable t) {
            }
        });
    }
}
