/*
 * Shows a ranking screen whose list and top-three figures come entirely from the field arrays and
 * string literals in this class. onCreate opens the screen in the coin view. The coin and gift
 * buttons each swap the three top-slot icons, the tab images and the three top texts. Each button
 * then rebuilds the list with either the coin or the diamond column. Every rebuild pairs the
 * parallel field arrays by index, so all of them must be at least as long as rk_contact_name.
 */
package com.bradetro.vibolive.ui;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import beans.rankbeans;

import com.bradetro.vibolive.R;
import com.bradetro.vibolive.adapters.rankListViewAdapter;

import java.util.ArrayList;
import java.util.List;

public class ranking extends Activity {

    /**
     * Parallel arrays where entry i of each field describes list row i. The loops index every
     * array up to rk_contact_name.length, so any shorter array would throw
     * ArrayIndexOutOfBoundsException while the list is built.
     */
    String[] rk_id = {"1", "2", "3", "4"};
    Integer[] rk_contact_face_img = {R.mipmap.profile_icon,R.mipmap.profile_icon, R.mipmap.profile_icon, R.mipmap.profile_icon};
    String[] rk_contact_name = {"Anna Sample","Beth Example","Clara Demo","Dana Test"};
    Integer[] rk_coins_img = {R.mipmap.coins_small,R.mipmap.coins_small, R.mipmap.coins_small, R.mipmap.coins_small};
    Integer[] rk_diamonds_img = {R.mipmap.dimond_mag_icon,R.mipmap.dimond_mag_icon, R.mipmap.dimond_mag_icon, R.mipmap.dimond_mag_icon};
    /**
     * Per-row values for the coin view (rk_co_level) and the diamond view (rk_di_level). They are
     * passed to each row unchanged as strings and are never parsed as numbers here.
     */
    String[] rk_co_level = {"233458","785124","125478","245874"};
    String[] rk_di_level = {"458521", "365421","200487", "320150"};
    Integer[] rk_icon_img = {R.mipmap.following, R.mipmap.following, R.mipmap.following, R.mipmap.following};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ranking);
        final TextView txt_rank_header=(TextView)findViewById(R.id.txt_rank_header);
        // createFromAsset reads the font from the APK assets on every onCreate and throws a
        // RuntimeException if the asset path does not exist.
        Typeface type = Typeface.createFromAsset(getAssets(),"fonts/Lato_Regular_0.ttf");
        txt_rank_header.setTypeface(type);
        LinearLayout btn_coins=(LinearLayout)findViewById(R.id.btn_rank_coins);
        LinearLayout btn_gifts=(LinearLayout)findViewById(R.id.btn_rank_gifts);
        // Top-slot icons, tab images and texts are final locals so the click listeners below can
        // still change them after onCreate has returned.
        final ImageView ch_c_d1=(ImageView)findViewById(R.id.rank_img_cd1);
        final ImageView ch_c_d2=(ImageView)findViewById(R.id.rank_img_cd2);
        final ImageView ch_c_d3=(ImageView)findViewById(R.id.rank_img_cd3);
        final ImageView tab_coins=(ImageView)findViewById(R.id.ranks_coins_tab);
        final ImageView tab_gift=(ImageView)findViewById(R.id.rank_gift_tab);
        final TextView rankcoinstxt1=(TextView)findViewById(R.id.txt_rank_top1_coins);
        final TextView rankcoinstxt2=(TextView)findViewById(R.id.txt_rank_top2_coins);
        final TextView rankcoinstxt3=(TextView)findViewById(R.id.txt_rank_top3_coins);



        // Coin tab: switches the top area to coin icons, then installs a brand-new adapter.
        // Setting a new adapter replaces the previous rows rather than appending to them.
        btn_coins.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //change textviews content
                ch_c_d1.setBackgroundResource(R.mipmap.coins_small);
                ch_c_d2.setBackgroundResource(R.mipmap.coins_small);
                ch_c_d3.setBackgroundResource(R.mipmap.coins_small);
                tab_coins.setBackgroundResource(R.mipmap.coins_small);
                tab_gift.setBackgroundResource(R.mipmap.gift_white);
                // Literal figures for the top three; they are not derived from rk_co_level.
                rankcoinstxt1.setText("538900");
                rankcoinstxt2.setText("347667");
                rankcoinstxt3.setText("889076");
                //show listview for values
                ListView rk_listview = (ListView) findViewById(R.id.rank_listview);

                List<rankbeans.RowItem> rowItems = new ArrayList<rankbeans.RowItem>();
                for (int i = 0; i < rk_contact_name.length; i++) {
                    // Row i combines id, avatar, name, coin icon, coin value and follow icon. For
                    // example, i = 0 yields id "1" with value "233458".
                    rankbeans.RowItem item = new rankbeans.RowItem(rk_id[i] ,rk_contact_face_img[i], rk_contact_name[i],rk_coins_img[i],rk_co_level[i], rk_icon_img[i]);

                    rowItems.add(item);
                }

                // Each tap builds a fresh list and adapter, so rows never accumulate across
                // repeated taps.
                rankListViewAdapter adapter = new rankListViewAdapter(ranking.this, R.layout.activity_rank_listview, rowItems);
                rk_listview.setAdapter(adapter);
            }
        });

        // Gift tab mirrors the coin tab but uses the diamond icon and rk_di_level. The same users
        // therefore appear in the same order, with different values.
        btn_gifts.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //change textviews content
                ch_c_d1.setBackgroundResource(R.mipmap.dimond_mag_icon);
                ch_c_d2.setBackgroundResource(R.mipmap.dimond_mag_icon);
                ch_c_d3.setBackgroundResource(R.mipmap.dimond_mag_icon);
                tab_coins.setBackgroundResource(R.mipmap.coin_icon);
                tab_gift.setBackgroundResource(R.mipmap.gift_white);
                rankcoinstxt1.setText("100045");
                rankcoinstxt2.setText("745584");
                rankcoinstxt3.setText("251004");
                //show listview for values
                ListView rk_listview = (ListView) findViewById(R.id.rank_listview);

                List<rankbeans.RowItem> rowItems = new ArrayList<rankbeans.RowItem>();
                for (int i = 0; i < rk_contact_name.length; i++) {
                    // For example, i = 0 here yields id "1" with value "458521" instead of the
                    // coin value.
                    rankbeans.RowItem item = new rankbeans.RowItem(rk_id[i], rk_contact_face_img[i], rk_contact_name[i],rk_diamonds_img[i],rk_di_level[i], rk_icon_img[i]);

                    rowItems.add(item);
                }

                rankListViewAdapter adapter = new rankListViewAdapter(ranking.this, R.layout.activity_rank_listview, rowItems);
                rk_listview.setAdapter(adapter);

            }
        });

        ImageView btn_rank_back =(ImageView)findViewById(R.id.btn_rank_back);
        btn_rank_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ends this activity, so the previous one on the back stack is shown.
                finish();
            }
        });

        // The initial fill repeats the coin-tab list so rows appear without a tap. The top icons
        // and texts keep their layout defaults until a tab is pressed.
        ListView rk_listview = (ListView) findViewById(R.id.rank_listview);

        List<rankbeans.RowItem> rowItems = new ArrayList<rankbeans.RowItem>();
        for (int i = 0; i < rk_contact_name.length; i++) {
            rankbeans.RowItem item = new rankbeans.RowItem(rk_id[i] ,rk_contact_face_img[i], rk_contact_name[i],rk_coins_img[i],rk_co_level[i], rk_icon_img[i]);

            rowItems.add(item);
        }

        rankListViewAdapter adapter = new rankListViewAdapter(ranking.this, R.layout.activity_rank_listview, rowItems);
        rk_listview.setAdapter(adapter);


    }
}
