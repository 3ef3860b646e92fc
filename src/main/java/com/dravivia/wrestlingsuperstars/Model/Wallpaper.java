/*
 * Holds a wallpaper's file number and a shuffle key, and can be passed between components as a
 * Parcelable. Sorting a list of these orders it by the key alone.
 */
package com.dravivia.wrestlingsuperstars.Model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One wallpaper: its file number (1..total_walls) and the random number that orders the shuffle.
 */
public class Wallpaper implements Parcelable, Comparable<Wallpaper> {

    public int number;
    public int random_number;

    public Wallpaper() {
    }

    /**
     * Reads the two ints in the order writeToParcel writes them; swapping the order on either side
     * would swap number and random_number.
     */
    protected Wallpaper(Parcel in) {
        number = in.readInt();
        random_number = in.readInt();
    }

    public static final Creator<Wallpaper> CREATOR = new Creator<Wallpaper>() {
        @Override
        public Wallpaper createFromParcel(Parcel in) {
            return new Wallpaper(in);
        }

        @Override
        public Wallpaper[] newArray(int size) {
            return new Wallpaper[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(number);
        dest.writeInt(random_number);
    }

    // Natural order by random number, so sorting the list shuffles the wallpapers.
    @Override
    public int compareTo(Wallpaper other) {
        // Integer.compare avoids the overflow that subtracting the keys could cause. Equal keys
        // compare as 0, so their relative order is left to the sort.
        return Integer.compare(random_number, other.random_number);
    }
}
