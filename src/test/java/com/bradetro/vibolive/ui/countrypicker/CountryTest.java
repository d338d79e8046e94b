/*
 * Checks the Country lookup and the picker's list adapter. A lookup by ISO code accepts lower or
 * upper case, returns null for an unknown code, and returns the same instance each time. The full
 * list has 248 countries, each with its own non-zero flag and a dial code of a plus sign and
 * digits. The adapter fills a row's name, dial code and checkbox from the country, and it
 * refreshes a reused row.
 */
package com.bradetro.vibolive.ui.countrypicker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.view.View;

import com.bradetro.vibolive.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class CountryTest {

    @Test
    public void a_country_is_found_by_its_iso_code_with_its_dial_code_and_flag() {
        Country gb = Country.getCountryByISO("gb");
        assertEquals("GB", gb.getCode());
        assertEquals("United Kingdom", gb.getName());
        assertEquals("+44", gb.getDialCode());
        assertEquals(R.drawable.gb, gb.getFlag());
        // Upper-case input finds a country too.
        assertEquals("+1", Country.getCountryByISO("US").getDialCode());
        assertNull(Country.getCountryByISO("zz"));
        // The picker matches its earlier picks with ==, so each read gives the same objects.
        assertSame(gb, Country.getCountryByISO("GB"));
    }

    @Test
    public void every_country_has_its_own_flag_and_a_dial_code() {
        List<Country> all = Country.getAllCountries();
        Set<Integer> flags = new HashSet<>();
        for (Country c : all) {
            // add returns false for a flag already seen, so a shared flag fails here, with the
            // country's code as the message.
            assertTrue(c.getCode(), c.getFlag() != 0 && flags.add(c.getFlag()));
            assertTrue(c.getCode(), c.getDialCode().matches("\\+[0-9]+"));
        }
        assertEquals(248, all.size());
    }

    @Test
    public void a_row_shows_the_country_and_whether_it_is_selected() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        List<Country> all = Country.getAllCountries();
        CountryListAdapter adapter = new CountryListAdapter(activity, all);
        // The flag is set before getView, because the row reads is_selected when it is built.
        all.get(1).is_selected = true;
        View row = adapter.getView(1, null, new FrameLayout(activity));
        assertEquals(all.get(1).getName(), ((TextView) row.findViewById(R.id.txt_country_name)).getText().toString());
        assertEquals(all.get(1).getDialCode(), ((TextView) row.findViewById(R.id.txt_country_dial_code)).getText().toString());
        assertTrue(((CheckBox) row.findViewById(R.id.chk_country_selected)).isChecked());
        all.get(0).is_selected = false;
        // Passing the earlier row as the view to reuse checks that a recycled row has its checkbox
        // cleared, not left checked from index 1.
        row = adapter.getView(0, row, new FrameLayout(activity));
        assertFalse(((CheckBox) row.findViewById(R.id.chk_country_selected)).isChecked());
    }
}
