/*
 * Shows all countries in a five-column grid with a back image that closes the screen; the featured
 * view's countries "more" button opens it. onCreate sets the layout, wires the back button, and
 * attaches a c_r_Adapter over Country.getAllCountries().
 */
package com.bradetro.vibolive.ui.featured;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.bradetro.vibolive.R;
import com.bradetro.vibolive.ui.countrypicker.Country;

//#############################################################################################################################################
public class country_region extends Activity {
//#############################################################################################################################################
    private RecyclerView country_region_recyclerview;
    RecyclerView.Adapter country_region_adapter;

//##############################################################################
    @Override protected void onCreate(Bundle savedInstanceState) {
    //##############################################################################
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_country_region);

        ImageView btn_back = (ImageView)findViewById(R.id.btn_country_region_back);
        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // Finishing returns to the screen that opened this one.
                finish();
            }
        });

        this.country_region_recyclerview = (RecyclerView)findViewById(R.id.grd_countries);
        this.country_region_recyclerview.setHasFixedSize(true);

        // Five columns, matching the country row in Featured_View. For example, 23 countries give
        // four full rows and a fifth row of 3.
        RecyclerView.LayoutManager region_gridLayoutManager = new GridLayoutManager(this, 5);
        this.country_region_recyclerview.setLayoutManager(region_gridLayoutManager);

        // Passes this activity as both the context and the activity argument, where Featured_View
        // passes its stored context and host activity.
        this.country_region_adapter = new c_r_Adapter(this, this, Country.getAllCountries());
        country_region_recyclerview.setAdapter(this.country_region_adapter);

    }//oncreate
}//activity
