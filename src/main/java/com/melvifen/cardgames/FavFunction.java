/*
 * Keeps a favourites list in cardfavourites.json, under the app's external files folder "/app/",
 * shaped as {"favourites":[{name, link, imageurl, type, packagename}]}. It also creates
 * home-screen shortcuts for a game. addToFavorite and removeFromFavorite each read the whole file
 * through getStringFromFile, change the array in memory, and overwrite the file through
 * writeJsonFile; entries are matched only by link. addShortcut builds an intent for either
 * webViewActivity or MainTabActivity from the game type. On Android O and later it publishes the
 * shortcut only after Picasso delivers the image; older versions broadcast the launcher install
 * intent with the given bitmap.
 */
package com.melvifen.cardgames;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.Icon;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.util.Log;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * This class encapsulates the functions to add and delete cards from favorites and to add shortcuts.
 */

public class FavFunction {

    private Vector<CardContainer> cards;
    private final String TAG = FavFunction.class.getSimpleName();
    /**
     * The last shortcut icon, scaled to 128x128 pixels.
     */
    Bitmap icon = null;
    Context mContext;
    /**
     * Read by the image callback when the bitmap arrives, not when addShortcut is called, so it
     * holds the intent built by the latest addShortcut call.
     */
    Intent dynamicIntent = null;
    /**
     * Set when an entry with the same link is found; reset at the start of each addToFavorite
     * call.
     */
    Boolean alreadyFav = false;
    /**
     * Picasso holds a Target only weakly, so each shortcut's Target is held here, past the
     * activity's recreate, until its image has loaded or failed.
     */
    private static final Set<Target> loadingTargets = new HashSet<>();

    public FavFunction(Context mContext){
        this.mContext = mContext;
    }

    /**
     * Function to add a card to favorite
     */
    public boolean addToFavorite(String imageUrlpar, String linkpar, String namepar, String gameType,
                          String packageName){
        // Resetting here keeps a previous call's match from blocking this add.
        alreadyFav = false;
        try {

            File favFile = new File(mContext.getExternalFilesDir("/app/"),
                    "cardfavourites.json");

            JSONArray array = new JSONArray();
            JSONObject favObject;
            JSONObject partObject;

            if (favFile.exists()){
                Log.i("Object", "file exists");

                String data = getStringFromFile(favFile.toString());
                // getStringFromFile adds "\n" after every line, so an empty file reads as "" and
                // the array stays empty. Anything longer must parse as an object with a
                // "favourites" array, or the catch below returns false.
                if (data.length() > 1){
                    favObject = new JSONObject(data);
                    array = favObject.getJSONArray("favourites");
                }

                // Scans every entry without stopping early; any entry whose link matches marks the
                // card as already a favourite.
                for (int iter = 0; iter < array.length(); iter++){
                    partObject = array.getJSONObject(iter);
                    String link = partObject.getString("link");
                    if (link.equals(linkpar)){
                        alreadyFav = true;
                        Log.i("Object", alreadyFav.toString());
                    }
                }
            } else {
                // Creates an empty file; the write below fills it with the first entry.
                favFile.createNewFile();
            }
            // For a new link the entry is appended and the whole file is rewritten. Example: a
            // file with 2 entries plus a new link gives a file with 3 entries.
            if (!alreadyFav){
                partObject = new JSONObject();
                partObject.put("name", namepar);
                partObject.put("link", linkpar);
                partObject.put("imageurl", imageUrlpar);
                partObject.put("type", gameType);
                partObject.put("packagename", packageName);
                array.put(partObject);
                favObject = new JSONObject();
                favObject.put("favourites", array);
                Log.i("Objectno", favObject.toString());

                writeJsonFile(favFile,favObject.toString());
            }
        } catch (Exception e){
            e.printStackTrace();
            return false;
        }
        // Returns true both when the card was added and when it was already present; false only
        // when an exception was caught.
        return true;
    }

    /**
     * Function to remove card from favorites
     */
    public int removeFromFavorite(String linkpar){
        // Returns the index of the matching entry that was removed, or -1 when no link matched or
        // anything threw. A missing file counts as a failure, because getStringFromFile then
        // throws. Example: links [a, b, c] with "b" removed gives a file of [a, c] and returns 1.
        try {

            File favFile = new File(mContext.getExternalFilesDir("/app/"),
                    "cardfavourites.json");

            JSONObject favObject;
            JSONObject partObject;
            int pos = -1;
            JSONArray array = new JSONArray();
            String data = getStringFromFile(favFile.toString());

            if (data.length() > 1){
                favObject = new JSONObject(data);
                array = favObject.getJSONArray("favourites");
            }

            for (int iter = 0; iter < array.length(); iter++){
                partObject = array.getJSONObject(iter);
                String link = partObject.getString("link");
                if (link.equals(linkpar)){
                    array.remove(iter);
                    pos = iter;
                }
            }

            // The file is rewritten even when nothing matched, so its content is normalised to the
            // single "favourites" wrapper.
            favObject = new JSONObject();
            favObject.put("favourites", array);

            writeJsonFile(favFile,favObject.toString());
            return pos;
        }catch (Exception e){
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * Function to add a game shortcut
     */
    public boolean addShortcut(String name, String link, String imageURL, String gameType, String packageName, Bitmap bmp, List<CardContainer>
            list) {
        //Adding shortcut on Home screen
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            // A null type, "game", or the literal string "null" opens the web view with the image,
            // link and name. Any other type opens MainTabActivity with FROM_SHORTCUT set plus the
            // type and package name.
            if (gameType == null || gameType.equals("game") || gameType.equals("null")){
                dynamicIntent = new Intent(mContext,
                        webViewActivity.class);
                dynamicIntent.setAction(Intent.ACTION_VIEW);
                dynamicIntent.putExtra("IMAGE_URL", imageURL);
                dynamicIntent.putExtra("WEB_LINK", link);
                dynamicIntent.putExtra("GAME_NAME", name);
            } else {
                dynamicIntent = new Intent(mContext,
                        MainTabActivity.class);
                dynamicIntent.setAction(Intent.ACTION_VIEW);
                dynamicIntent.putExtra("FROM_SHORTCUT", true);
                dynamicIntent.putExtra("GAME_NAME", name);
                dynamicIntent.putExtra("WEB_LINK", link);
                dynamicIntent.putExtra("IMAGE_URL", imageURL);
                dynamicIntent.putExtra("GAME_TYPE", gameType);
                dynamicIntent.putExtra("GAME_PACKAGE_NAME", packageName);
            }

            // Declared final so the Target callback below can use it after addShortcut has
            // returned.
            final ShortcutManager shortcutManager = mContext.getSystemService(ShortcutManager.class);

            // Runs on Picasso's callback once the image at imageURL has loaded or failed. The
            // shortcut is created only on success.
            final Target target = new Target() {
                @RequiresApi(api = Build.VERSION_CODES.N_MR1)
                @Override
                public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                    loadingTargets.remove(this);
                    Log.i("Load", "The image was obtained correctly");
                    mContext.getResources().getDimension(android.R.dimen.app_icon_size);

                    // Scales to 128x128 pixels without filtering, whatever the source size.
                    icon = Bitmap.createScaledBitmap(bitmap, 128, 128, false);

                    // The game name is both the shortcut id and its labels. setDynamicShortcuts
                    // replaces the whole dynamic set with this one shortcut, so only the last
                    // added game stays as a dynamic shortcut.
                    ShortcutInfo shortcut = new ShortcutInfo.Builder(mContext, name)
                            .setShortLabel(name)
                            .setLongLabel(name)
                            .setIcon(Icon.createWithBitmap(icon))
                            .setIntent(dynamicIntent)
                            .build();
                    shortcutManager.setDynamicShortcuts(Arrays.asList(shortcut));

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        if (shortcutManager.isRequestPinShortcutSupported()) {
                            // Built with only the id. It refers to the dynamic shortcut that was
                            // just published under the same name.
                            ShortcutInfo pinShortcutInfo =
                                    new ShortcutInfo.Builder(mContext, name).build();

                            Intent pinnedShortcutCallbackIntent =
                                    shortcutManager.createShortcutResultIntent(pinShortcutInfo);

                            PendingIntent.getBroadcast(mContext, /* request code */ 0,
                                    pinnedShortcutCallbackIntent, /* flags */ 0);

                            // A null IntentSender means the app gets no callback when the user
                            // accepts or declines the pin.
                            shortcutManager.requestPinShortcut(pinShortcutInfo, null);
                        }
                    }
                }

                @Override
                public void onBitmapFailed(Drawable errorDrawable) {
                    loadingTargets.remove(this);
                    Log.e("Load", "The image was not obtained");
                }

                @Override
                public void onPrepareLoad(Drawable placeHolderDrawable) {
                    Log.i("Load", "Getting ready to get the image");
                }
            };

            // Added before loading starts and removed in both callbacks, so the Target stays
            // referenced while the load is in progress.
            loadingTargets.add(target);
            // Loads asynchronously, so addShortcut returns before the shortcut exists.
            Picasso.with(mContext).load(imageURL).into(target);

        } else { // For lower version
            // Pre-O path: the same choice of target activity and extras as above.
            if (gameType == null || gameType.equals("game") || gameType.equals("null")) {
                dynamicIntent = new Intent(mContext, webViewActivity.class);
                dynamicIntent.setAction(Intent.ACTION_VIEW);
                dynamicIntent.putExtra("IMAGE_URL", imageURL);
                dynamicIntent.putExtra("WEB_LINK", link);
                dynamicIntent.putExtra("GAME_NAME", name);
            } else {
                dynamicIntent = new Intent(mContext, MainTabActivity.class);
                dynamicIntent.setAction(Intent.ACTION_VIEW);
                dynamicIntent.putExtra("FROM_SHORTCUT", true);
                dynamicIntent.putExtra("GAME_NAME", name);
                dynamicIntent.putExtra("WEB_LINK", link);
                dynamicIntent.putExtra("IMAGE_URL", imageURL);
                dynamicIntent.putExtra("GAME_TYPE", gameType);
                dynamicIntent.putExtra("GAME_PACKAGE_NAME", packageName);
            }

            Intent addIntent = new Intent();
            addIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, dynamicIntent);
            addIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, name);
            // Only this path uses bmp; it must be non-null here, and imageURL is not downloaded.
            icon = Bitmap.createScaledBitmap(bmp, 128, 128, false);
            addIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON, icon);
            // The launcher broadcast action that asks a launcher to install a shortcut described
            // by the extras above.
            addIntent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
            mContext.sendBroadcast(addIntent);
        }
        // Returns true on both paths, whether or not a shortcut is actually created.
        return true;
    }

    /************** JSON Helpers **************/

    /**
     * Function to write to a JSON file
     */
    public static void writeJsonFile(File file, String content) {
        // Overwrites the file with content. An IOException is only printed, so callers cannot tell
        // that a write failed.
        BufferedWriter bw = null;

        try {
            if (!file.exists()){
                file.createNewFile();
            }
            // Passing false truncates the file instead of appending.
            FileWriter fw = new FileWriter(file, false);
            bw = new BufferedWriter(fw);
            bw.write(content);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Closing the BufferedWriter flushes its buffer and closes the FileWriter under it;
            // without it, content could stay unwritten.
            try {
                if (bw != null) {
                    bw.close();
                }
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Function to read a JSON file as a string
     */
    public static String getStringFromFile (String filePath) throws Exception {
        // Throws if the file does not exist. Lines are joined with a trailing "\n" each, so a file
        // holding {} reads as "{}\n", length 3.
        File fl = new File(filePath);
        FileInputStream fin = new FileInputStream(fl);
        String ret = convertStreamToString(fin);
        //Make sure you close all streams.
        fin.close();
        return ret;
    }

    /**
     * Function to read a stream as a string
     */
    public static String convertStreamToString (InputStream is) throws Exception {
        // Decodes with the platform default charset.
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        StringBuilder sb = new StringBuilder();
        String line = null;
        while ((line = reader.readLine()) != null) {
            // Every line, including the last, gets "\n"; an empty stream gives "".
            sb.append(line).append("\n");
        }
        return sb.toString();
    }
    public static int favAndShort(){
        return 45;
    }
}
