package com.transsion.xuanniao.account.model.data;

import android.content.Context;

import java.util.List;

public class CountryData {
    public List<Country> countries;
    /** The calling code used until the user picks one. */
    public String defaultCc;

    public static class Country {
        public String name, enName, cc;
    }

    /** The English name of the country shown as name, or name itself when it is not listed. */
    public static String getEnName(Context context, String name, List<Country> countries) {
        // A null list returns name unchanged.
        if (countries != null) {
            for (Country c : countries) {
                // Matches either the shown or the English name and the first listed entry wins;
                // every listed country needs a non-null name and enName.
                if (c.name.equals(name) || c.enName.equals(name)) {
                    return c.enName;
                }
            }
        }
        return name;
    }
}
