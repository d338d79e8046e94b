/*
 * Shows a fixed list of chat previews. Four parallel arrays give each row's picture, contact name,
 * message and time. onCreate combines them by index into beans_2.RowItem objects and hands the
 * list to CustomListViewAdapter with the row layout activity_chats_listview.
 */
package com.bradetro.vibolive.ui;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import beans.beans_2;

import com.bradetro.vibolive.R;
import com.bradetro.vibolive.adapters.CustomListViewAdapter;

import java.util.ArrayList;
import java.util.List;

public class my_profile_view_chats extends Activity {

    /**
     * All four arrays are read at the same index, so they must keep equal lengths.
     */
    Integer[] chats_contact_face_img={R.mipmap.default_profile_pic,R.mipmap.default_profile_pic,R.mipmap.default_profile_pic,R.mipmap.default_profile_pic};

    String[] chats_contact_name = {

                "Mara Tesoro",
                "Lena Holt",
                "Nina Varga",
                "Demo Team"
    };

    String[] chats_small_msg = {
                "Hey !!",
                "GoodNight :)",
                "I like it",
                "Discover Demo app Stream"
    };
    String[] chats_track = {
            "5mins ago",
            "2h ago",
            "4h ago",
            "2d ago"
    };



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_profile_view_chats);

        TextView txt_chats_header=(TextView)findViewById(R.id.txt_chats_header);
        Typeface type = Typeface.createFromAsset(getAssets(),"fonts/Lato_Regular_0.ttf");
        txt_chats_header.setTypeface(type);

        ImageView chats_back=(ImageView)findViewById(R.id.btn_chats_back);
        ListView chats_listview=(ListView)findViewById(R.id.chats_listview);

        // Back only finishes the activity, returning to whichever screen started it.
        chats_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {finish();}
        });

        List<beans.beans_2.RowItem> rowItems = new ArrayList<beans.beans_2.RowItem>();

        // The loop bound comes from chats_contact_name alone, so an array shorter than it would
        // throw when indexed.
        for (int i = 0; i < chats_contact_name.length; i++) {
            beans.beans_2.RowItem item = new beans.beans_2.RowItem(chats_contact_face_img[i], chats_contact_name[i], chats_small_msg[i], chats_track[i]);
            rowItems.add(item);
        }

        // The adapter receives the finished list once; rows are not refreshed afterwards.
        CustomListViewAdapter adapter = new CustomListViewAdapter(this,
                R.layout.activity_chats_listview, rowItems);
        chats_listview.setAdapter(adapter);

    }





}
