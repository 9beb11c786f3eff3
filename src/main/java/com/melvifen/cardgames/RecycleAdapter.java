/*
 * Binds a list of CardContainer entries to grid cells that show a thumbnail and a name. A tap
 * opens webViewActivity with the card's thumb, link and name. A long press opens a dialog whose
 * meaning depends on fromwherei: for "fav" it offers removal from favorites and from this list.
 * Otherwise yes adds a favorite plus a home screen shortcut, no adds a favorite only, and both
 * then recreate the activity. The context is cast to Activity in several places, so it must be
 * one.
 */
package com.melvifen.cardgames;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.util.Vector;

public class RecycleAdapter extends RecyclerView.Adapter<RecycleAdapter.ViewHolder> {
    private static final String TAG = "RecyclerViewAdapter";
    /**
     * The caller's own Vector, not a copy, so removals made here also change the caller's list.
     */
    private Vector<CardContainer> cards ;
    private Context mContext;
    /**
     * Either the category slug or "fav"; only "fav" selects the removal dialog.
     */
    String fromwherei;
    TextView nofavText;
    /**
     * Replaced by a new FavFunction on each dialog button press.
     */
    FavFunction favf ;


    public RecycleAdapter(Context context, Vector<CardContainer> cardsi,String fromwhere) {
        this.cards = cardsi;
        mContext = context;
        fromwherei = fromwhere;
    }

    @Override
    public RecycleAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycle, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        final  DisplayMetrics displaymetrics = new DisplayMetrics();
        ((Activity)mContext).getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        // Screen width in pixels, read again on every bind.
        int iw = displaymetrics.widthPixels;
        // The placeholder shows while the thumbnail loads and stays if it cannot be loaded.
        RequestCreator creator = Picasso.with(mContext)
                .load(String.valueOf(cards.get(position).thumb))
                .placeholder(R.mipmap.place)
                .error(R.mipmap.place);
        // two columns, so each thumbnail is half the screen width
        creator.resize(iw/2,iw/2)
                .centerCrop()
                .into(holder.image);
        holder.name.setText(cards.get(position).name);
        // position is captured at bind time; notifyDataSetChanged after a removal rebinds the
        // cells, so their listeners get current positions.
        holder.image.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, webViewActivity.class);
                intent.putExtra("IMAGE_URL",cards.get(position).thumb);
                intent.putExtra("WEB_LINK",cards.get(position).link);
                intent.putExtra("GAME_NAME",cards.get(position).name);
                mContext.startActivity(intent);
            }
        });
        holder.image.setOnLongClickListener(new View.OnLongClickListener() {
            // The card's values are captured when the cell is bound, so the dialog acts on that
            // card even if the list changes before the dialog is answered.
            String thumb = cards.get(position).thumb;
            String link = cards.get(position).link;
            String name = cards.get(position).name;
            String type = cards.get(position).type;
            String packageName = cards.get(position).packageName;
            Bitmap bitmap=null;
            Integer sdkVersion = Build.VERSION.SDK_INT;

            @Override
            public boolean onLongClick(View v) {
                // Below Android O the current drawable's bitmap is taken for the shortcut; from O
                // on, bitmap stays null when passed to addShortcut.
                if (sdkVersion < Build.VERSION_CODES.O) {
                    bitmap = ((BitmapDrawable) holder.image.getDrawable()).getBitmap();
                }


                if (fromwherei.equals("fav")) {
                    final Dialog mdialog = new Dialog(mContext);
                    mdialog.setContentView(R.layout.custom_dialog);
                    TextView text = mdialog.findViewById(R.id.txt_dia);
                    // Only this branch sets the text; the add dialog keeps the layout's own text.
                    text.setText("Do you want to remove this from favorites?");
                    mdialog.show();
                    Button btnok = mdialog.findViewById(R.id.btn_yes);
                    btnok.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            favf = new FavFunction(mContext);
                            // A negative index means nothing was removed. The index is applied to
                            // cards directly, so the favorites store and this list must keep their
                            // entries in the same order.
                            int removeindex = favf.removeFromFavorite(link);
                            if (removeindex >= 0) {
                                cards.remove(removeindex);
                                notifyDataSetChanged();
                            }
                            mdialog.dismiss();
                        }
                    });
                    Button btnn = mdialog.findViewById(R.id.btn_no);
                    btnn.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            mdialog.dismiss();
                        }
                    });
                } else {
                    final Dialog mdialog = new Dialog(mContext);
                    mdialog.setContentView(R.layout.custom_dialog);
                    mdialog.show();
                    Button btnok = mdialog.findViewById(R.id.btn_yes);
                    btnok.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // add to favorites and create a home screen shortcut
                            favf = new FavFunction(mContext);
                            favf.addToFavorite(thumb, link, name, type, packageName);
                            favf.addShortcut(name, link, thumb, type, packageName,
                                    bitmap,cards);
                            ((Activity) mContext).recreate();
                            mdialog.dismiss();
                        }
                    });
                    Button btnn = mdialog.findViewById(R.id.btn_no);
                    btnn.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // add to favorites only, without a shortcut
                            favf = new FavFunction(mContext);
                            favf.addToFavorite(thumb, link, name, type, packageName);
                            ((Activity) mContext).recreate();
                            mdialog.dismiss();
                        }
                    });
                }
                // Returning true consumes the long press, so the tap listener does not also fire.
                return true;
            }
        });

    }

    @Override
    public int getItemCount() {
        return cards.size();
    }

    /**
     * Looks up the image and name views once per inflated cell, so binding needs no view lookups.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView image;
        public TextView name;
        public ViewHolder(View view) {
            super(view);
            image = view.findViewById(R.id.image_view);
            name = view.findViewById(R.id.name);
        }
    }
}
