/*
 * Supplies rows for an adapter view, each pairing the text at one position in txt with the image
 * resource id at the same position in flags. The row count comes only from txt, so flags must be
 * at least as long or getView throws. getView reuses a recycled row when one is given, otherwise
 * inflates livesearch_flag, and then always sets both the text and the image.
 */
package com.bradetro.vibolive.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bradetro.vibolive.R;

public class flagadapter extends BaseAdapter {
    LayoutInflater inflter;
    private Context context;
    /**
     * Parallel arrays indexed by adapter position. The constructor stores the caller's arrays
     * directly rather than copying them.
     */
    private final String[] txt;
    private final int[] flags;


    public flagadapter(Context c, String[] txt, int[] flags) {
        context = c;
        this.flags = flags;

        this.txt = txt;
    }

    @Override
    public int getCount() {
        // An empty txt array gives zero rows, so getView is never asked for a position.
        return txt.length;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View grid;
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);


        // A recycled row is reused as is. Because the text and image are reset below on every
        // call, no content from its previous position remains.
        if (convertView == null) {


            grid = new View(context);
            grid = inflater.inflate(R.layout.livesearch_flag, null);

        } else {
            grid = convertView;
        }
        // Looks up the views on each call instead of caching them, so every row must come from the
        // livesearch_flag layout.
        TextView textView = (TextView) grid.findViewById(R.id.flat_txt);
        ImageView imageView = (ImageView)grid.findViewById(R.id.flag);
        textView.setText(txt[position]);
        imageView.setImageResource(flags[position]);


        return grid;
    }
}
