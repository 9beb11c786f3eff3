/*
 * Holds the five text fields of one game card (name, link, thumbnail, type, package name) and
 * makes them a Parcelable, so Android can pass a card between components. Cards travel as five
 * strings, written and read back in the same fixed order.
 */
package com.melvifen.cardgames;

import android.os.Parcel;
import android.os.Parcelable;

public class CardContainer implements Parcelable {

    String name;
    String link;
    String thumb;
    String type;
    String packageName;

    /**
     * The title argument is stored in the name field.
     */
    public CardContainer (String title, String link, String thumb, String type, String packageName){
        this.name = title;
        this.link = link;
        this.thumb = thumb;
        this.type = type;
        this.packageName = packageName;

    }


    /**
     * Reads the strings in exactly the order writeToParcel writes them. Reordering either side
     * would swap field values silently, since all five are plain strings.
     */
    protected CardContainer(Parcel in) {
        name = in.readString();
        link = in.readString();
        thumb = in.readString();
        type = in.readString();   
        packageName = in.readString();    
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(link);
        dest.writeString(thumb);
        dest.writeString(type);   
        dest.writeString(packageName);    
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<CardContainer> CREATOR = new Creator<CardContainer>() {
        @Override
        public CardContainer createFromParcel(Parcel in) {
            return new CardContainer(in);
        }

        @Override
        public CardContainer[] newArray(int size) {
            return new CardContainer[size];
        }
    };
}
