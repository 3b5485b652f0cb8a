/*
 * Holds static values shared across the app, plus a fixed table of eighteen song type drawables
 * that is read through getSongType.
 */
package com.selvivo.util;

import android.graphics.drawable.Drawable;

import com.selvivo.activity.R;

import java.util.ArrayList;

/**
 * Global variables
 */
public class GlobalVar {

    public static ArrayList<String> imageUrlList = new ArrayList<>();
    public static String clickImage;


    public static Drawable shareDrawable;

    public static int selectItem = 0;

    /**
     * Ordered so that index 0 is song_type_1 and index 17 is song_type_18.
     */
    private static int[] songType = {
            R.drawable.song_type_1,
            R.drawable.song_type_2,
            R.drawable.song_type_3,
            R.drawable.song_type_4,
            R.drawable.song_type_5,
            R.drawable.song_type_6,
            R.drawable.song_type_7,
            R.drawable.song_type_8,
            R.drawable.song_type_9,
            R.drawable.song_type_10,
            R.drawable.song_type_11,
            R.drawable.song_type_12,
            R.drawable.song_type_13,
            R.drawable.song_type_14,
            R.drawable.song_type_15,
            R.drawable.song_type_16,
            R.drawable.song_type_17,
            R.drawable.song_type_18,
    };

    public static int[] getSongType() {
        // Returns the shared array itself, so a caller that writes into it changes the table for
        // everyone.
        return songType;
    }

}
