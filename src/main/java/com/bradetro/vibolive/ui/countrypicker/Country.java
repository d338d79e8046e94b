package com.bradetro.vibolive.ui.countrypicker;

import com.bradetro.vibolive.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * A country of countries.csv (shipped beside this class; "ISO code;name;dial code" a line, one for
 * each flag drawable). The file is read once, so every list holds the same Country objects and
 * the same strings: the picker compares them with ==.
 */
public class Country {
    private static List<Country> countries;

    private final String code;
    private final String name;
    private final String dialCode;
    public boolean is_selected = false;

    private Country(String code, String name, String dialCode) {
        this.code = code;
        this.name = name;
        this.dialCode = dialCode;
    }

    /**
     * A new list, ordered by name, of the shared Country objects.
     */
    public static synchronized List<Country> getAllCountries() {
        if (countries == null) {
            List<Country> read = new ArrayList<>();
            try (BufferedReader in = new BufferedReader(new InputStreamReader(
                    Country.class.getResourceAsStream("countries.csv"), StandardCharsets.UTF_8))) {
                String line;
                while ((line = in.readLine()) != null) {
                    String[] f = line.split(";");
                    read.add(new Country(f[0], f[1], f[2]));
                }
            } catch (IOException ex) {
                throw new IllegalStateException(ex);
            }
            countries = read;
        }
        return new ArrayList<>(countries);
    }

    /**
     * The country with this ISO code in either case, null when there is none.
     */
    public static Country getCountryByISO(String iso) {
        for (Country c : getAllCountries()) {
            if (c.code.equalsIgnoreCase(iso)) return c;
        }
        return null;
    }

    /** The upper-case ISO code, e.g. "GB". */
    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    /** e.g. "+44". */
    public String getDialCode() {
        return dialCode;
    }

    /**
     * The flag drawable, named by the lower-case ISO code as the screens look flags up.
     */
    public int getFlag() {
        try {
            return R.drawable.class.getField(code.toLowerCase(Locale.ENGLISH)).getInt(null);
        } catch (ReflectiveOperationException ex) {
            return 0;
        }
    }
}
