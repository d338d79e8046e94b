/*
 * Shows a searchable list of countries and lets the user pick one or, when the launching intent
 * asks for it, several, then hands the picks back to the screen that opened it. The "ref_source"
 * extra names the launching screen. That screen's static cur_instance supplies the starting
 * selection in setCountriesList and receives selected_countries when Done is pressed.
 * countriesList holds every country, selectedCountriesList holds the entries matching the search
 * text and backs the adapter, and selected_countries holds the picks, kept in step with each
 * country's is_selected flag.
 */
package com.bradetro.vibolive.ui.countrypicker;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.bradetro.vibolive.R;
import com.bradetro.vibolive.ui.phone_authenticator.activity_phone_authenticator;
import com.bradetro.vibolive.ui.pre_live_call_main;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class CountryPicker_Activity extends Activity {

    private EditText      searchEditText;
    private ListView      countryListView;
    private CountryListAdapter adapter;
    /**
     * Full country list; it is never filtered, so search always rebuilds from it.
     */
    private List<Country> countriesList         = new ArrayList<>();
    /**
     * Rows currently shown, i.e. the countries whose names match the search text; tap positions
     * index into this list.
     */
    private List<Country> selectedCountriesList = new ArrayList<>();
    /**
     * The user's picks, which Done passes to the caller; in single mode it holds at most one
     * country.
     */
    public List<Country> selected_countries     = new ArrayList<>();
    RelativeLayout dv_done, dv_close_me;
    String  ref_source = "";
    boolean is_multiple = false;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.country_picker);

        // ref_source must be read before setCountriesList runs, because that method uses it to
        // choose which caller's selection to preload; without the extra it stays empty, nothing is
        // preselected and Done writes nothing back.
        if (getIntent().hasExtra("ref_source")) {
            ref_source = getIntent().getExtras().getString("ref_source");
            // Only the text "yes", in any letter case, turns on multiple selection; any other
            // value keeps single-choice mode.
            if (getIntent().getExtras().getString("is_multiple").equalsIgnoreCase("yes")) {
                is_multiple = true;
            }

        }

        setCountriesList(Country.getAllCountries());

        searchEditText = (EditText) findViewById(R.id.country_code_picker_search);
        countryListView = (ListView) findViewById(R.id.country_code_picker_listview);

        // DONE / CLOSE BUTTONS
        {
            dv_done = (RelativeLayout) findViewById(R.id.dv_done);
            dv_done.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // The caller gets this activity's list object itself by reference assignment,
                    // then is told to apply it.
                    if (ref_source.equalsIgnoreCase("pre_live_call_main")) {
                        pre_live_call_main.cur_instance.selected_countries = CountryPicker_Activity.this.selected_countries;
                        pre_live_call_main.cur_instance.set_the_selected_countries();
                    }

                    if (ref_source.equalsIgnoreCase("activity_phone_authenticator")) {
                        activity_phone_authenticator.cur_instance.selected_countries = CountryPicker_Activity.this.selected_countries;
                        activity_phone_authenticator.cur_instance.set_the_selected_countries();
                    }

                    finish();
                }
            });

            // Closing finishes without writing back, so the caller keeps whatever selection it
            // already had.
            dv_close_me = (RelativeLayout) findViewById(R.id.dv_close_me);
            dv_close_me.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finish();
                }
            });
        }

        // Starts as a separate copy of every country so the list is full before any search, and so
        // search can clear it without emptying countriesList.
        selectedCountriesList = new ArrayList<>(countriesList.size());
        selectedCountriesList.addAll(countriesList);

        adapter = new CountryListAdapter(this, selectedCountriesList);
        countryListView.setAdapter(adapter);

        countryListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // position refers to the filtered rows; if a search leaves three rows, positions 0
                // to 2 are those three countries, not the first three of countriesList.
                final Country country = selectedCountriesList.get(position);

                if (is_multiple) {
                    if (!CountryPicker_Activity.this.check_if_already_selected
                            (CountryPicker_Activity.this.selected_countries, country)) {
                        CountryPicker_Activity.this.selected_countries.add(country);
                        country.is_selected = true;
                        adapter.notifyDataSetChanged();
                        view.requestLayout();
                        countryListView.requestFocus();
                        hidethekeyboard();
                    } else {
                        // ALREADY IN THE LIST, UNCHECK IT & REMOVE IT FROM THE ARRAY
                        int obj_index = index_of_object(CountryPicker_Activity.this.selected_countries, country);
                        CountryPicker_Activity.this.selected_countries.remove(obj_index);
                        country.is_selected = false;
                        adapter.notifyDataSetChanged();
                        view.requestLayout();
                        countryListView.requestFocus();
                        hidethekeyboard();
                    }
                } else {
                    // REMOVE THE PREVIOUSLY SELECTED ITEMS
                    for (int j = 0; j < countriesList.size(); j++) {
                        countriesList.get(j).is_selected = false;
                    }
                    selected_countries.clear();
                    selected_countries.add(country);
                    country.is_selected = true;
                    adapter.notifyDataSetChanged();
                    view.requestLayout();
                    countryListView.requestFocus();
                    hidethekeyboard();
                }

            }
        });

        searchEditText.addTextChangedListener(new TextWatcher() {

            @Override public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            // Filters after each edit, using the whole field text rather than the changed part.
            @Override public void afterTextChanged(Editable s) {
                search(s.toString());
            }
        });


        hidethekeyboard();

    }

    public void hidethekeyboard() {
        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Scans in order and stops at the first entry whose code, name and dial code all match under
     * ==; an empty list yields false.
     */
    public boolean check_if_already_selected(List<Country> list_of_objects, Country obj) {
        boolean found_item = false;
        for (int i = 0; i < list_of_objects.size(); i++) {
            Country current_obj = list_of_objects.get(i);
            if (
                    current_obj.getCode() == obj.getCode()
                            && current_obj.getName() == obj.getName()
                            && current_obj.getDialCode() == obj.getDialCode()
            ) {
                found_item = true;
                break;
            }
        }
        return found_item;
    }


    /**
     * Uses the same three-field match as check_if_already_selected but returns the first matching
     * position, or -1 when nothing matches.
     */
    public int index_of_object(List<Country> list_of_objects, Country obj) {
        int index_of = -1;
        for (int i = 0; i < list_of_objects.size(); i++) {
            Country current_obj = list_of_objects.get(i);
            if (
                    current_obj.getCode() == obj.getCode()
                            && current_obj.getName() == obj.getName()
                            && current_obj.getDialCode() == obj.getDialCode()
            ) {
                index_of = i;
                break;
            }
        }
        return index_of;
    }

    /**
     * Lowercases both sides with the English locale so matching does not change with the device
     * language; empty text matches every name and restores the full list. The shown list is
     * refilled in place before the adapter is notified.
     */
    @SuppressLint("DefaultLocale") private void search(String text) {
        selectedCountriesList.clear();
        for (Country country : countriesList) {
            if (country.getName().toLowerCase(Locale.ENGLISH)
                    .contains(text.toLowerCase(Locale.ENGLISH))) {
                selectedCountriesList.add(country);
            }
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Clears each incoming country's flag, then marks and adds to selected_countries those the
     * caller already holds, so reopening the picker shows earlier picks. The caller's cur_instance
     * named by ref_source must exist, since its selected_countries is read here.
     */
    public void setCountriesList(List<Country> newCountries) {
        countriesList.clear();
        for (int index = 0; index < newCountries.size(); index++) {
            newCountries.get(index).is_selected = false;
            if (ref_source.equalsIgnoreCase("pre_live_call_main") &&
                    check_if_already_selected(pre_live_call_main.cur_instance.selected_countries,
                            newCountries.get(index))
            ) {
                newCountries.get(index).is_selected = true;
                selected_countries.add(newCountries.get(index));
            }
            if (ref_source.equalsIgnoreCase("activity_phone_authenticator") &&
                    check_if_already_selected(activity_phone_authenticator.cur_instance.selected_countries,
                            newCountries.get(index))
            ) {
                newCountries.get(index).is_selected = true;
                selected_countries.add(newCountries.get(index));
            }
        }
        countriesList.addAll(newCountries);

    }

}
