package com.bradetro.vibolive.ui.featured;

import android.app.Activity;

import com.bradetro.vibolive.R;
import com.bradetro.vibolive.models.category;

import java.util.ArrayList;

/**
 * The grid of categories_browser: the featured strip's category cells, each as wide as its
 * column, with the same tap.
 */
public class broad_Adapter extends categories_Adapter {

    public broad_Adapter(Activity _activity, ArrayList<category> _categories) {
        super(_activity, _categories);
        cell_layout = R.layout.cell_for_broad_category;
    }
}
