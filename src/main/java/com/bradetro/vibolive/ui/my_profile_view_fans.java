/*
 * Lists a fixed set of four fan rows through fansListViewAdapter, built from parallel arrays of
 * face image, name, level text and check image. The arrays are matched by index, so row i takes
 * element i from all four. The loop runs over the name array's length, so the other three arrays
 * must be at least as long. Nothing here contacts a server, and the back button only closes the
 * screen.
 */
package com.bradetro.vibolive.ui;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import beans.fansbeans;

import com.bradetro.vibolive.R;
import com.bradetro.vibolive.adapters.fansListViewAdapter;

import java.util.ArrayList;
import java.util.List;

public class my_profile_view_fans extends Activity {

    Integer[] fa_contact_face_img = {
            R.mipmap.profile_icon,
            R.mipmap.profile_icon,
            R.mipmap.profile_icon,
            R.mipmap.profile_icon
    };
    String[] fa_contact_name = {
            "Anna Sample",
            "Mia Example",
            "Lena Test",
            "Nora Demo"
    };
    String[] fa_level = {
            "Lvl 32",
            "Lvl 50",
            "Lvl 42",
            "Lvl 12"
    };
    Integer[] fa_checklist_img = {
            R.mipmap.fans_checkicon,
            R.mipmap.fans_checkicon,
            R.mipmap.fans_checkicon,
            R.mipmap.fans_checkicon
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_profile_view_fans);
        TextView txt_fans_header = (TextView)findViewById(R.id.txt_fans_header);
        Typeface type = Typeface.createFromAsset(getAssets(),"fonts/Lato_Regular_0.ttf");
        txt_fans_header.setTypeface(type);

        ImageView btn_fans_back = (ImageView)findViewById(R.id.btn_fans_back);
        btn_fans_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ListView fa_listview = (ListView) findViewById(R.id.fans_listview);
        List<fansbeans.RowItem> rowItems = new ArrayList<>();

        // Adding a name without extending the other three arrays would make this loop index past
        // their ends and throw ArrayIndexOutOfBoundsException.
        for (int i=0;i<fa_contact_name.length;i++){
            fansbeans.RowItem item = new fansbeans.RowItem(fa_contact_face_img[i], fa_contact_name[i],fa_level[i],fa_checklist_img[i]);
            rowItems.add(item);
        }

        fansListViewAdapter adapter = new fansListViewAdapter(this,R.layout.activity_fans_listview, rowItems);
        fa_listview.setAdapter(adapter);
    }
}
