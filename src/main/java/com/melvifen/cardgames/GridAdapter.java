/*
 * Binds a mixed list of game cards and native ads to a RecyclerView grid, and turns taps on cards
 * into app launches, store pages, browser or in-app web views, shares and favorite edits. The
 * vector cards drives what is shown: getItemViewType checks whether each entry is a NativeAd,
 * onCreateViewHolder inflates the matching layout, and onBindViewHolder fills it in. Ads reach the
 * grid through addNativeAd, which puts each ad both into cards and into adList and stores the
 * spacing that onBindViewHolder later uses to find the ad for a position. The separate listCards
 * list is only handed on to the web view screen and to shortcut creation.
 */
package com.melvifen.cardgames;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdBase;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Vector;

public class GridAdapter extends RecyclerView.Adapter<GridAdapter.ViewHolder> {
    private final String TAG = GridAdapter.class.getSimpleName();
    private LayoutInflater inflater;
    FavFunction favf;
    private String sname;
    /**
     * Plain card list sent as a parcelable extra to the web view screen and to shortcut creation;
     * what the grid shows comes from cards instead.
     */
    List<CardContainer> listCards = new ArrayList<CardContainer>();
    int curr;
    SharedPreferences sharedPreferences;
    /**
     * Distance in grid slots between ads, set on each addNativeAd call and used to turn a grid
     * position into an adList index.
     */
    int adSpacing;
    /**
     * Ads in slot order: entry k belongs to the k-th ad slot of the grid, so it has to stay in
     * step with the NativeAd entries inside cards.
     */
    private ArrayList<NativeAd> adList = new ArrayList<>();
    public final static String PARCEL = "mylist";
    public static HashSet<Integer> selectedCards = null;
    Context mContext;
    /**
     * Entries shown by the grid, each either a CardContainer or a NativeAd; its size is the item
     * count, and removals here change the grid directly.
     */
    private Vector<Object> cards;
    // Constructor
    public GridAdapter(Context mContext, List<CardContainer> cardContainers, Vector<Object> cards, String sname) {
        inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.mContext = mContext;
        // The caller's list and vector are kept by reference, so later changes made through them
        // show up in the adapter.
        listCards = cardContainers;
        this.sname = sname;
        this.cards = cards;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // view type 0 is a native ad, 1 is a card
        if (holder.viewType == 0) {
            if (adList != null) {
                int adsize = adList.size();
                // Binds only when adList has an entry for this slot; for example, with spacing 5,
                // position 9 maps to slot 1 and needs at least 2 ads stored.
                if (adsize > ((position + 1) / adSpacing - 1)) {
                    if (adList.get((position + 1) / adSpacing - 1) != null) {
                        NativeAd ad = adList.get((position + 1) / adSpacing - 1);
                        holder.nativeAdSocialContext.setText(ad.getAdSocialContext());
                        holder.nativeAdCallToAction.setText(ad.getAdCallToAction());
                        holder.nativeAdCallToAction.setVisibility(View.VISIBLE);
                        holder.nativeAdTitle.setText(ad.getAdHeadline());
                        holder.nativeAdBody.setText(ad.getAdBodyText());
                        ad.registerViewForInteraction(
                                holder.itemView,
                                holder.nativeAdMedia,
                                holder.nativeAdIcon,
                                Arrays.asList(holder.nativeAdCallToAction, holder.nativeAdMedia));
                        NativeAdBase.Image coverImage = ad.getAdCoverImage();
                        int coverWidth = coverImage.getWidth();
                        int coverHeight = coverImage.getHeight();
                        DisplayMetrics metrics = mContext.getResources().getDisplayMetrics();
                        int width;
                        // Before layout the item view reports width 0, so the screen width is used
                        // instead.
                        if (holder.itemView.getWidth() > 0) {
                            width = holder.itemView.getWidth();
                        } else {
                            width = metrics.widthPixels;
                        }
                        // Scales the cover to the chosen width but caps it at a third of the
                        // screen height; for example, width 1080 with a 1200x628 cover gives 565,
                        // and on a 1920-pixel-high screen the cap is 640, so 565 is used.
                        int height = Math.min((int) ((double) width / coverWidth * coverHeight), metrics.heightPixels / 3);
                        holder.nativeAdMedia.setLayoutParams(new LinearLayout.LayoutParams(width, height));
                        ad.registerViewForInteraction(
                                holder.itemView,
                                holder.nativeAdMedia,
                                Arrays.asList(holder.nativeAdCallToAction, holder.nativeAdMedia));
                        ad.registerViewForInteraction(
                                holder.itemView,
                                holder.nativeAdMedia);
                    }
                }
            }
        } else {
            // The context has to be an Activity for this cast; the screen width sets the size of a
            // square, center-cropped thumbnail.
            DisplayMetrics displaymetrics = new DisplayMetrics();
            ((Activity) mContext).getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
            int width = displaymetrics.widthPixels;
            // Any failure while loading is swallowed so the name below still binds, and the
            // placeholder image also stands in when loading fails.
            try {
                String url = ((CardContainer) cards.get(position)).thumb;
                Log.d("hellouri", url);
                if (url != null) {
                    Picasso.with(mContext).load(url).placeholder(R.mipmap.place).error(R.mipmap.place).resize(width, width).centerCrop().into(holder.imageView);
                }
            } catch (Exception ignored) {
            }
            holder.tv.setText(((CardContainer) cards.get(position)).name);
            // The share text names the card at this position and goes to any app that accepts
            // plain text.
            holder.shareicon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent sendIntent = new Intent();
                    sendIntent.setAction(Intent.ACTION_SEND);
                    sendIntent.putExtra(Intent.EXTRA_TEXT, "Hey! Let's play " + ((CardContainer) cards.get(position)).name +
                            " in this app that contains a lot of card games . Download from http://bit.ly/allcardgames .");
                    sendIntent.setType("text/plain");
                    mContext.startActivity(sendIntent);
                }
            });
            // Picks the action by the card's type: a missing type, "game" or the string "null"
            // open the in-app web view, "app" opens or installs a package, "website" opens the
            // link in a browser, and any other type does nothing.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The card is read at click time, using the position captured when this row
                    // was bound.
                    final String name = ((CardContainer) cards.get(position)).name;
                    String link = ((CardContainer) cards.get(position)).link;
                    String imageurl = ((CardContainer) cards.get(position)).thumb;
                    String type = ((CardContainer) cards.get(position)).type;
                    String pack = ((CardContainer) cards.get(position)).packageName;
                    if (type != null && !type.equals("game") && !type.equals("null")) {
                        PackageManager pm = mContext.getPackageManager();
                        List<ApplicationInfo> packages = pm.getInstalledApplications(0);
                        boolean isInstalled = false;
                        // Scans every installed application; the browser package named in the test
                        // is skipped, so a card whose package is that one is never treated as
                        // installed.
                        for (int i = 0; i < packages.size(); ++i) {
                            if (!"com.android.chrome".equals(packages.get(i).packageName)) {
                                if (packages.get(i).packageName.equals(pack)) {
                                    isInstalled = true;
                                }
                            }
                        }
                        if (type.equals("app")) {
                            Log.e(TAG, "1");
                            if (isInstalled) {
                                Log.e(TAG, "2");
                                // A package with no launcher entry gives null, and the tap then
                                // does nothing.
                                Intent launchIntent = mContext.getPackageManager().getLaunchIntentForPackage(pack);
                                if (launchIntent != null) {
                                    mContext.startActivity(launchIntent);
                                }
                            } else {
                                try {
                                    Log.e(TAG, "3");
                                    // Opens the store page through the market scheme; if no app
                                    // handles it, the web store page is tried, and a missing
                                    // handler there is ignored.
                                    Intent viewIntent =
                                            new Intent("android.intent.action.VIEW",
                                                    Uri.parse("market://details?id=" + pack));
                                    mContext.startActivity(viewIntent);
                                } catch (Exception e) {
                                    Log.e(TAG, "4");
                                    Intent browserIntent = new Intent("android.intent.action.VIEW",
                                            Uri.parse("https://play.google.com/store/apps/details?id=" + pack));
                                    try {
                                        mContext.startActivity(browserIntent);
                                    } catch (ActivityNotFoundException ignored) {
                                    }
                                    Log.d(TAG, "Exception: " + e.getMessage());
                                }
                            }
                        } else if (type.equals("website")) {
                            Log.e(TAG, "5");
                            // The intent is pinned to the browser package first; if that app is
                            // absent, the package is cleared so any viewer can take the link.
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.setPackage("com.android.chrome");
                            try {
                                Log.e(TAG, "6");
                                mContext.startActivity(intent);
                            } catch (ActivityNotFoundException ex) {
                                intent.setPackage(null);
                                mContext.startActivity(intent);
                                Log.d(TAG, "Exception: " + ex.getMessage());
                            }

                        }
                    } else {
                        // Sends the image URL, link and name as separate extras plus the whole
                        // card list under PARCEL; the cast needs listCards to be an ArrayList at
                        // runtime.
                        Intent intent = new Intent(mContext, webViewActivity.class);
                        intent.putExtra("IMAGE_URL", imageurl);
                        intent.putExtra("WEB_LINK", link);
                        intent.putExtra("GAME_NAME", name);
                        Bundle b = new Bundle();
                        b.putParcelableArrayList(PARCEL, (ArrayList<CardContainer>) listCards);
                        intent.putExtras(b);
                        mContext.startActivity(intent);
                    }
                }
            });
            // The card's fields are captured when this listener is built at bind time, not when
            // the long press happens.
            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                String name = ((CardContainer) cards.get(position)).name;
                String link = ((CardContainer) cards.get(position)).link;
                String imageurl = ((CardContainer) cards.get(position)).thumb;
                String type = ((CardContainer) cards.get(position)).type;
                String pack = ((CardContainer) cards.get(position)).packageName;
                Bitmap bitmap = null;
                Integer sdkVersion = Build.VERSION.SDK_INT;

                @Override
                public boolean onLongClick(View view) {
                    // Below Android O the thumbnail bitmap is taken for the shortcut, so the
                    // drawable must then be a BitmapDrawable; on newer versions bitmap stays null.
                    if (sdkVersion < Build.VERSION_CODES.O) {
                        bitmap = ((BitmapDrawable) holder.imageView.getDrawable()).getBitmap();
                    }
                    // On the favorites screen a long press offers removal; elsewhere it adds the
                    // card to favorites, and the yes button also creates a home screen shortcut.
                    if (sname.equals("fav")) {
                        final Dialog dialog = new Dialog(mContext);
                        dialog.setContentView(R.layout.custom_dialog);
                        TextView text = dialog.findViewById(R.id.txt_dia);
                        text.setText("Do you want to remove " + name + " from your favorites?");
                        dialog.show();
                        Button dialogYesButton = dialog.findViewById(R.id.btn_yes);
                        dialogYesButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                favf = new FavFunction(mContext);
                                // The returned index is used as a position in cards; a negative
                                // value means nothing was removed, so the grid is left as it is.
                                int result = favf.removeFromFavorite(link);
                                if (result >= 0) {
                                    cards.remove(result);
                                    GridAdapter.this.notifyDataSetChanged();
                                }
                                dialog.dismiss();
                            }
                        });
                        Button dialogNoButton = dialog.findViewById(R.id.btn_no);
                        dialogNoButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                            }
                        });

                    } else {
                        final Dialog dialog = new Dialog(mContext);
                        dialog.setContentView(R.layout.custom_dialog);
                        TextView text = dialog.findViewById(R.id.txt_dia);
                        text.setText("Adding " + name + " to favorites... Do you also want to create it's homescreen shortcut?");
                        dialog.show();
                        Button dialogYesButton = dialog.findViewById(R.id.btn_yes);
                        dialogYesButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                favf = new FavFunction(mContext);
                                Boolean result = favf.addToFavorite(imageurl, link, name, type, pack);
                                // The shortcut is made whatever the add result is, while only a
                                // successful add restarts the hosting activity.
                                favf.addShortcut(name, link, imageurl, type, pack, bitmap, listCards);
                                if (result) {
                                    ((Activity) mContext).recreate();
                                }
                                dialog.dismiss();
                            }

                        });

                        Button dialogNoButton = dialog.findViewById(R.id.btn_no);
                        dialogNoButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Same add as the yes button, but without a shortcut.
                                favf = new FavFunction(mContext);
                                Boolean result = favf.addToFavorite(imageurl, link, name, type, pack);
                                if (result) {
                                    ((Activity) mContext).recreate();
                                }
                                dialog.dismiss();
                            }
                        });
                    }
                    // Returning true consumes the long press so the click listener does not also
                    // fire.
                    return true;
                }
            });
        }
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they shift whenever an ad or card is inserted or removed.
        return position;
    }

    @Override
    public int getItemCount() {
        return cards.size();         //return number of items in  the grid
    }

    @Override
    public int getItemViewType(int i) {
        // Any NativeAd entry is type 0; everything else, including objects that are not cards, is
        // type 1.
        if (cards.get(i) instanceof NativeAd) {
            return 0;
        } else {
            return 1;
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View retval = null;
        // Type 1 gets the card layout; every other value falls through to the ad layout.
        if (i == 1)
            retval = inflater.inflate(R.layout.recycle, viewGroup, false);
        else {
            retval = inflater.inflate(R.layout.ad_layout, viewGroup, false);
        }
        return new ViewHolder(retval, i);
    }

    /**
     * Puts an ad into the grid and records its slot spacing in adSpacing. With that spacing, the ad
     * at grid index i lives in adList at (i + 1) / adSpacing - 1. For example, with spacing 5,
     * index 4 maps to 0 and index 9 maps to 1. Ads that are null are dropped after it is stored.
     */
    public synchronized void addNativeAd(NativeAd ad, int index, int adSpacing) {
        // The spacing is stored even when the ad is null, and it replaces any earlier value for
        // all ad slots.
        this.adSpacing = adSpacing;
        curr = this.adSpacing - 1;
        if (ad == null) {
            return;
        }
        if (adList != null) {
            if (!adList.isEmpty()) {
                int adsize = adList.size();
                // If the slot already holds an ad, that ad is unregistered and removed from both
                // lists so the new one replaces it instead of stacking next to it.
                if (adsize > ((index + 1) / adSpacing - 1)) {
                    if (adList.get((index + 1) / adSpacing - 1) != null) {
                        adList.get((index + 1) / adSpacing - 1).unregisterView();
                        cards.remove(index);
                        adList.remove((index + 1) / adSpacing - 1);
                        GridAdapter.this.notifyDataSetChanged();
                    }
                }
            }
            // Inserting at the same slot in adList and at index in cards keeps the two lists
            // aligned for onBindViewHolder.
            adList.add((index + 1) / adSpacing - 1, ad);
            cards.add(index, ad);
            GridAdapter.this.notifyDataSetChanged();
        }
    }

    /**
     * Returns the live vector, so changes made by callers alter the grid without any change
     * notification.
     */
    public Vector<Object> getCards() {
        return cards;
    }

    /**
     * Holds the views of a single row; viewType is kept so onBindViewHolder can choose the card or
     * the ad branch.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        private int viewType;
        private ImageView imageView;
        private TextView tv;
        private ImageView shareicon;
        private MediaView nativeAdMedia;
        private TextView nativeAdTitle;
        private TextView nativeAdBody;
        private Button nativeAdCallToAction;
        private TextView nativeAdSocialContext;
        private ImageView nativeAdIcon;

        public ViewHolder(@NonNull View itemView, int i) {
            super(itemView);
            viewType = i;
            // Only the views for this row's type are looked up, so the other type's fields stay
            // null.
            if (viewType == 1) {
                imageView = itemView.findViewById(R.id.image_view);
                tv = itemView.findViewById(R.id.name);
                shareicon = itemView.findViewById(R.id.shareicon);
            } else {
                nativeAdIcon = itemView.findViewById(R.id.native_ad_icon);
                nativeAdTitle = itemView.findViewById(R.id.native_ad_title);
                nativeAdBody = itemView.findViewById(R.id.native_ad_body);
                nativeAdMedia = itemView.findViewById(R.id.native_ad_media);
                nativeAdSocialContext = itemView.findViewById(R.id.native_ad_social_context);
                nativeAdCallToAction = itemView.findViewById(R.id.native_ad_call_to_action);
            }
        }
    }
}
