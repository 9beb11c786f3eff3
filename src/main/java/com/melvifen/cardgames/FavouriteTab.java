/*
 * A Fragment that shows the favourites stored in cardfavourites.json as a two-column grid.
 * onActivityCreated finds the views and hides the progress and retry panels. getRecent then reads
 * the file, turns each entry into a CardContainer while skipping repeated links, and passes two
 * parallel lists to GridAdapter in "fav" mode. When the file is missing, has no entries or fails
 * to parse, the retry panel shows a no-favourites message instead. An adapter observer shows the
 * same message once the adapter's count reaches zero.
 */
package com.melvifen.cardgames;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

public class FavouriteTab  extends Fragment {

    /**
     * Filled with the same entries as listCards; both lists are handed to GridAdapter.
     */
    Vector<Object> cards = new Vector<Object>();
    ArrayList<CardContainer> listCards = new ArrayList<>();
    protected LinearLayout linlaProgressBar;
    protected LinearLayout linlaRetry;
    HashSet<String> currentCards = new HashSet<>();
    HashSet<String> preCards = new HashSet<>();
    String TAG;
    View rootView = null;
    private RecyclerView gridView;
    private int gridPosition;
    GridAdapter adapterf = null;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Views are looked up in onActivityCreated, because getView() returns null until this
        // method has returned.
        return inflater.inflate(R.layout.imagegrid, container, false);
    }

    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        rootView = getView();
        gridView = rootView.findViewById(R.id.gridView1);
        // Span count 2 gives two columns.
        GridLayoutManager glm = new GridLayoutManager(getContext(), 2);
        gridView.setLayoutManager(glm);

        linlaProgressBar = rootView.findViewById(R.id.linlaProgress);
        linlaProgressBar.setVisibility(View.GONE);

        linlaRetry = rootView.findViewById(R.id.linlaRetry);
        linlaRetry.setVisibility(View.GONE);
        // Must run after rootView, gridView and linlaRetry are set, since getRecent uses all
        // three.
        getRecent();
    }

    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
    }

    public void onResume() {

        super.onResume();
    }

    public void getRecent() {
        try {

            // The same path that FavFunction reads and writes.
            File favFile = new File(getContext().getExternalFilesDir("/app/"),
                    "cardfavourites.json");
            JSONObject favObject;
            JSONObject partObject;

            JSONArray array = new JSONArray();

            if (favFile.exists()) {
                String data = getStringFromFile(favFile.toString());
                // The same rule as in FavFunction: "" from an empty file leaves the array empty.
                if (data.length() > 1) {
                    favObject = new JSONObject(data);
                    array = favObject.getJSONArray("favourites");
                }

                // Clearing both lists first keeps repeated getRecent calls from duplicating cards.
                listCards.clear();
                cards.clear();

                //****************For Duplicate Detect*****************

                HashSet<String> links = new HashSet<String>();


                // Keeps the first occurrence of each link. Example: links [a, b, a] give 2 cards.
                // name, link and imageurl are required by getString, while type and packagename
                // are optional and stay null when absent.
                for (int iter = 0; iter < array.length() ; iter++){
                    partObject = array.getJSONObject(iter);
                    String title = partObject.getString("name");
                    String link = partObject.getString("link");
                    String thumb = partObject.getString("imageurl");
                    String type = null;
                    String packageName = null;
                    if (partObject.has("type")){
                        type = partObject.getString("type");
                    }
                    if (partObject.has("packagename")){
                        packageName = partObject.getString("packagename");
                    }

                    if (!links.contains(link)){
                        links.add(link);
                        listCards.add(new CardContainer(title, link, thumb, type, packageName));
                        cards.add(new CardContainer(title, link, thumb,type, packageName));
                    }
                }

                //********************************************************************************

                if (array.length() == 0){
                    // Tests the raw array length, not the deduplicated count. This same
                    // empty-message block is repeated for every failure path below.
                    linlaRetry = rootView.findViewById(R.id.linlaRetry);
                    linlaRetry.setVisibility(View.VISIBLE);
                    TextView errorText = linlaRetry.findViewById(R.id.textView5);
                    errorText.setText("You don't have any favorites. Long press a game to add it to favorites tab.");
                    ImageView errorImage = linlaRetry.findViewById(R.id.imageView2);
                    errorImage.setImageResource(R.mipmap.sad);
                }
                else {
                    // listCards and cards go in as separate lists with equal contents.
                    adapterf = new GridAdapter(getContext(), listCards, cards, "fav");
                    gridView.setAdapter(adapterf);
                    gridView.setVisibility(View.VISIBLE);

                    // Only onChanged is overridden, so the empty message appears after
                    // notifyDataSetChanged but not after item-range notifications.
                    adapterf.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
                        @Override
                        public void onChanged() {
                            checkEmpty();
                            super.onChanged();
                        }

                        void checkEmpty() {
                            if (adapterf.getItemCount() == 0) {
                                linlaRetry = rootView.findViewById(R.id.linlaRetry);
                                linlaRetry.setVisibility(View.VISIBLE);
                                TextView errorText = linlaRetry.findViewById(R.id.textView5);
                                errorText.setText("You don't have any favorites. Long press a game to add it to favorites tab.");
                                ImageView errorImage = linlaRetry.findViewById(R.id.imageView2);
                                errorImage.setImageResource(R.mipmap.sad);
                            }
                        }

                    });
                }
            }
            else{
                // No favourites file yet: nothing has been added since install.
                linlaRetry = rootView.findViewById(R.id.linlaRetry);
                linlaRetry.setVisibility(View.VISIBLE);
                TextView errorText = linlaRetry.findViewById(R.id.textView5);
                errorText.setText("You don't have any favorites. Long press a game to add it to favorites tab.");
                ImageView errorImage = linlaRetry.findViewById(R.id.imageView2);
                errorImage.setImageResource(R.mipmap.sad);
            }
        } catch (Exception e){
            // Any parse error, missing required key or read failure shows the same no-favourites
            // message.
            e.printStackTrace();
            linlaRetry = rootView.findViewById(R.id.linlaRetry);
            linlaRetry.setVisibility(View.VISIBLE);
            TextView errorText = linlaRetry.findViewById(R.id.textView5);
            errorText.setText("You don't have any favorites. Long press a game to add it to favorites tab.");
            ImageView errorImage = linlaRetry.findViewById(R.id.imageView2);
            errorImage.setImageResource(R.mipmap.sad);
        }
    }

    /**
     * Posts getRecent to run after 30*1000 ms, which is 30 seconds, on the Looper of the calling
     * thread.
     */
    private void refreshList(){
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                getRecent();
            }
        }, 30*1000);

    }

    /**
     * Reads the file the same way as FavFunction.getStringFromFile: it throws when the file is
     * missing and ends every line with "\n".
     */
    public static String getStringFromFile (String filePath) throws Exception {
        File fl = new File(filePath);
        FileInputStream fin = new FileInputStream(fl);
        String ret = convertStreamToString(fin);
        //Make sure you close all streams.
        fin.close();
        return ret;
    }

    public static String convertStreamToString (InputStream is) throws Exception {
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        StringBuilder sb = new StringBuilder();
        String line = null;
        while ((line = reader.readLine()) != null) {
            sb.append(line).append("\n");
        }
        return sb.toString();
    }
}
