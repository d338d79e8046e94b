/*
 * Shows help videos split into up to five sections. onCreate starts a worker thread that fetches
 * the full list with help_video.get_help_videos. The thread sorts the entries into five lists by
 * exact match of v_group against "Section 1" to "Section 5", then posts one runnable to the UI
 * thread. That runnable hides each empty section, titles the others, and gives each horizontal
 * list its own CustomAdapter. Each row's thumbnail is fetched by a separate DownLoadImageTask.
 * Tapping a row opens popupvideo_help and passes that entry's v_link as "Video_code".
 */
package com.bradetro.vibolive.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bradetro.vibolive.R;
import com.bradetro.vibolive.models.help_video;
import com.bradetro.vibolive.ui.subviews.HorizontalListView;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;

public class my_profile_view_help extends AppCompatActivity {

    /**
     * Section containers in layout order; the UI runnable sets a container to GONE when its list
     * has no entries.
     */
    RelativeLayout rl_1, rl_2, rl_3, rl_4, rl_5;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().hide();
        setContentView(R.layout.my_profile_view_help);

        final TextView txt_1 = (TextView) findViewById(R.id.txt_title_1);
        final TextView txt_2 = (TextView) findViewById(R.id.txt_title_2);
        final TextView txt_3 = (TextView) findViewById(R.id.txt_title_3);
        final TextView txt_4 = (TextView) findViewById(R.id.txt_title_4);
        final TextView txt_5 = (TextView) findViewById(R.id.txt_title_5);
        Typeface type = Typeface.createFromAsset(getAssets(),"fonts/Lato_Regular_0.ttf");

        // Only the bold face is applied here, to all five section titles.
        Typeface typebold = Typeface.createFromAsset(getAssets(),"fonts/Lato_Bold.ttf");
        txt_1.setTypeface(typebold);
        txt_2.setTypeface(typebold);
        txt_3.setTypeface(typebold);
        txt_4.setTypeface(typebold);
        txt_5.setTypeface(typebold);

        ImageView btn_back = (ImageView) findViewById(R.id.btn_help_back);
        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // The lists are final so the anonymous runnables can capture them. The worker thread fills
        // them completely before it posts the UI runnable, and only that runnable reads them.
        final ArrayList<help_video> items1 = new ArrayList <>();
        final ArrayList<help_video> items2 = new ArrayList <>();
        final ArrayList<help_video> items3 = new ArrayList <>();
        final ArrayList<help_video> items4 = new ArrayList <>();
        final ArrayList<help_video> items5 = new ArrayList <>();


        rl_1 = (RelativeLayout) findViewById(R.id.rl_section_1);
        rl_2 = (RelativeLayout) findViewById(R.id.rl_section_2);
        rl_3 = (RelativeLayout) findViewById(R.id.rl_section_3);
        rl_4 = (RelativeLayout) findViewById(R.id.rl_section_4);
        rl_5 = (RelativeLayout) findViewById(R.id.rl_section_5);
        Runnable runnable = new Runnable() {
            public void run() {
                try {
                    // This runs on the worker thread started at the end of onCreate, not on the UI
                    // thread.
                    ArrayList<help_video> videos_h = help_video.get_help_videos(getApplicationContext());

                    for (int i = 0; i<videos_h.size(); i++ ) {
                        // The match is exact and case-sensitive. An entry whose v_group matches
                        // none of the five labels is dropped. A null v_group throws a
                        // NullPointerException, which the catch below handles, so the UI runnable
                        // is never posted.
                        if(videos_h.get(i).v_group.equals("Section 1")){
                            items1.add(videos_h.get(i));
                        }else if(videos_h.get(i).v_group.equals("Section 2")){
                            items2.add(videos_h.get(i));
                        }else if(videos_h.get(i).v_group.equals("Section 3")){
                            items3.add(videos_h.get(i));
                        }else if(videos_h.get(i).v_group.equals("Section 4")){
                            items4.add(videos_h.get(i));
                        }else if(videos_h.get(i).v_group.equals("Section 5")){
                            items5.add(videos_h.get(i));
                        }
                    }

                    // Views may only be changed on the UI thread, so all view updates are posted
                    // here as a single runnable.
                    runOnUiThread(new Runnable() {
                        public void run() {
                            // GONE removes the section from layout so it takes no space. Its list
                            // still receives an adapter below, with zero rows.
                            if(items1.isEmpty()){
                                rl_1.setVisibility(View.GONE);
                            }else{
                                // The section title comes from the first entry only. For example,
                                // with three Section 2 videos, txt_2 shows
                                // items2.get(0).v_group_title.
                                txt_1.setText(items1.get(0).v_group_title);
                            }
                            if(items2.isEmpty()){
                                rl_2.setVisibility(View.GONE);
                            }else{
                                txt_2.setText(items2.get(0).v_group_title);
                            }
                            if(items3.isEmpty()){
                                rl_3.setVisibility(View.GONE);
                            }else{
                                txt_3.setText(items3.get(0).v_group_title);
                            }
                            if(items4.isEmpty()){
                                rl_4.setVisibility(View.GONE);
                            }else{
                                txt_4.setText(items4.get(0).v_group_title);
                            }
                            if(items5.isEmpty()){
                                rl_5.setVisibility(View.GONE);
                            }else{
                                txt_5.setText(items5.get(0).v_group_title);
                            }

                            // The adapter wraps items1 itself, so click position i maps directly
                            // to items1.get(i).
                            CustomAdapter adapter1=new CustomAdapter(items1);
                            HorizontalListView ls_videos_help1 = (HorizontalListView) findViewById(R.id.ls_videos_help1);
                            ls_videos_help1.setAdapter(adapter1);
                            ls_videos_help1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                                    // i is the adapter position, which equals the index into
                                    // items1.
                                    Intent intent = new Intent(getBaseContext(), popupvideo_help.class);
                                    intent.putExtra("Video_code",items1.get(i).v_link);
                                    startActivity(intent);
                                }
                            });

                            // Same wiring as section 1, for items2.
                            CustomAdapter adapter2=new CustomAdapter(items2);
                            HorizontalListView ls_videos_help2 = (HorizontalListView) findViewById(R.id.ls_videos_help2);
                            ls_videos_help2.setAdapter(adapter2);
                            ls_videos_help2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                                    Intent intent = new Intent(getBaseContext(), popupvideo_help.class);
                                    intent.putExtra("Video_code",items2.get(i).v_link);
                                    startActivity(intent);
                                }
                            });

                            // Same wiring as section 1, for items3.
                            CustomAdapter adapter3=new CustomAdapter(items3);
                            HorizontalListView ls_videos_help3 = (HorizontalListView) findViewById(R.id.ls_videos_help3);
                            ls_videos_help3.setAdapter(adapter3);
                            ls_videos_help3.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                                    Intent intent = new Intent(getBaseContext(), popupvideo_help.class);
                                    intent.putExtra("Video_code",items3.get(i).v_link);
                                    startActivity(intent);
                                }
                            });

                            // Same wiring as section 1, for items4.
                            CustomAdapter adapter4=new CustomAdapter(items4);
                            HorizontalListView ls_videos_help4 = (HorizontalListView) findViewById(R.id.ls_videos_help4);
                            ls_videos_help4.setAdapter(adapter4);
                            ls_videos_help4.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                                    Intent intent = new Intent(getBaseContext(), popupvideo_help.class);
                                    intent.putExtra("Video_code",items4.get(i).v_link);
                                    startActivity(intent);
                                }
                            });

                            // Same wiring as section 1, for items5.
                            CustomAdapter adapter5=new CustomAdapter(items5);
                            HorizontalListView ls_videos_help5 = (HorizontalListView) findViewById(R.id.ls_videos_help5);
                            ls_videos_help5.setAdapter(adapter5);
                            ls_videos_help5.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                                    Intent intent = new Intent(getBaseContext(), popupvideo_help.class);
                                    intent.putExtra("Video_code",items5.get(i).v_link);
                                    startActivity(intent);
                                }
                            });


                        }
                    });
                } catch (Exception ex) {
                    // Any exception thrown before runOnUiThread is only printed, and the sections
                    // keep their layout defaults. Exceptions inside the posted runnable are not
                    // caught here, because that runnable runs later on the UI thread.
                    ex.printStackTrace();
                }
            }
        };
        // A plain thread is started once per onCreate, and the fetch starts as soon as it runs.
        new Thread(runnable).start();
    }

    /**
     * Adapter over one section's list. getItem returns the entry's v_link string, not the
     * help_video object.
     */
    public class CustomAdapter extends BaseAdapter {

        /**
         * This initial empty list is replaced in the constructor.
         */
        ArrayList<help_video> item = new ArrayList<help_video>();

        CustomAdapter(ArrayList<help_video> items){
            // The adapter keeps the caller's list reference, so it reads the same list the click
            // listeners index into.
            item = items;
        }

        @Override
        public int getCount() {
            return item.size();
        }

        @Override
        public Object getItem(int i) {
            return item.get(i).v_link;
        }

        @Override
        public long getItemId(int i) {
            // The position is used as the row id.
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // A new row is inflated on every call and the passed view is not reused. Each call
            // also starts a new download, so a row that scrolls back into view fetches its
            // thumbnail again.
            View view1 = getLayoutInflater().inflate(R.layout.recycler_items_help_activity, null);
            // The thumbnail URL is built from the entry's v_link.
            String videourl= "https://img.youtube.com/vi/"+item.get(i).v_link +"/0.jpg";

            ImageView iv = (ImageView) view1.findViewById(R.id.v_s_video);
            // The task sets the image asynchronously, after this method has already returned
            // view1.
            new DownLoadImageTask(iv).execute(videourl);

            TextView txt = (TextView) view1.findViewById(R.id.txt_description);
            txt.setText(item.get(i).v_title);
            return view1;
        }
    }

    /**
     * Fetches one bitmap per instance and puts it into the ImageView given to the constructor.
     */
    private class DownLoadImageTask extends AsyncTask<String,Void,Bitmap> {
        ImageView imageView;

        public DownLoadImageTask(ImageView imageView){
            this.imageView = imageView;
        }

        /*
            doInBackground(Params... params)
                Override this method to perform a computation on a background thread.
         */
        protected Bitmap doInBackground(String...urls){
            // Only the first URL passed to execute is used.
            String urlOfImage = urls[0];
            Bitmap logo = null;
            try{
                InputStream is = new URL(urlOfImage).openStream();
                /*
                    decodeStream(InputStream is)
                        Decode an input stream into a bitmap. If the input stream is null, or
                        cannot be used to decode a bitmap, the function returns null.
                */
                logo = BitmapFactory.decodeStream(is);
                is.close();
            }catch(Exception e){ // Catch the download exception
                // On any failure the method returns the null logo.
                e.printStackTrace();
            }
            return logo;
        }

        /*
            onPostExecute(Result result)
                Runs on the UI thread after doInBackground(Params...).
         */
        protected void onPostExecute(Bitmap result){
            // A null result clears the ImageView.
            imageView.setImageBitmap(result);
        }
    }
}
