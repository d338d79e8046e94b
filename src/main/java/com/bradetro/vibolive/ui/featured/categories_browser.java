/*
 * Shows every category from helper_functions.get_categories in a two-column grid under a header
 * styled with a font from assets. Tapping the header area closes the screen. All the work happens
 * in onCreate: set the layout, wire the back handler, style the header, load the categories
 * synchronously and attach a broad_Adapter.
 */
package com.bradetro.vibolive.ui.featured;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bradetro.vibolive.Helpers.helper_functions;
import com.bradetro.vibolive.R;
import com.bradetro.vibolive.models.category;

import java.util.ArrayList;

//#############################################################################################################################################
public class categories_browser  extends Activity {
//#############################################################################################################################################

    RecyclerView.Adapter bAdapter;
    /**
     * The only layout manager used is the local two-column grid built in onCreate.
     */
    RecyclerView.LayoutManager b_LayoutManager;
    RecyclerView broad_cat_RecyclerView;

    /**
     * Filled once in onCreate; the adapter receives this same list.
     */
    ArrayList<category> categories;

//##############################################################################
    @Override protected void onCreate(Bundle savedInstanceState) {
//##############################################################################
        super.onCreate(savedInstanceState);
        setContentView(R.layout.categories_browser);
//*******************************************************************************************************
        RelativeLayout dv_header_back = (RelativeLayout)findViewById(R.id.dv_header_back);
        // Tapping the header finishes this activity and returns to the screen that started it.
        dv_header_back.setOnClickListener(new View.OnClickListener() {@Override
        public void onClick(View v) {
            finish();
        }});
        //*******************************************************************************************************
        TextView txt_header = (TextView) findViewById(R.id.txt_brod_header);
        // The font file must exist at this path under the app's assets.
        Typeface type = Typeface.createFromAsset(getAssets(), "fonts/Lato_Regular_0.ttf");
        txt_header.setTypeface(type);


        // Same helper call and flag as Featured_View's category row, so both show the same
        // categories.
        categories = helper_functions.get_categories(this,true);

        broad_cat_RecyclerView = (RecyclerView)findViewById(R.id.broadcasting_recycler_view);
        broad_cat_RecyclerView.setHasFixedSize(true);
        // Two columns, so for example seven categories form four rows, with the last row holding
        // one item.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getApplicationContext(), 2);
        broad_cat_RecyclerView.setLayoutManager(gridLayoutManager);


        // Uses broad_Adapter, whereas the featured row shows the same data through
        // categories_Adapter.
        bAdapter = new broad_Adapter(this,categories);
        broad_cat_RecyclerView.setAdapter(bAdapter);
        //*******************************************************************************************************




    }//oncreate





} //class
