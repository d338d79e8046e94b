/*
 * A Robolectric test that a flagadapter grid cell, reused for another position, shows that
 * position's country name and flag.
 */
package com.bradetro.vibolive.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bradetro.vibolive.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class flagadapterTest {

    @Test
    public void a_cell_the_grid_recycles_shows_the_label_and_flag_of_its_new_position() {
        Context c = RuntimeEnvironment.getApplication();
        GridView grid = new GridView(c);
        // The names and drawable ids are parallel arrays, so position 1 means "Germany" with
        // R.drawable.de.
        flagadapter adapter = new flagadapter(c, new String[]{"France", "Germany"}, new int[]{R.drawable.fr, R.drawable.de});
        // The cell built for position 0 is passed back as the reused view for position 1, as a
        // grid does when it recycles a cell.
        View cell = adapter.getView(1, adapter.getView(0, null, grid), grid);
        assertEquals("Germany", ((TextView) cell.findViewById(R.id.flat_txt)).getText().toString());
        // getCreatedFromResId tells which resource the shown drawable came from.
        assertEquals(R.drawable.de, shadowOf(((ImageView) cell.findViewById(R.id.flag)).getDrawable()).getCreatedFromResId());
    }
}
