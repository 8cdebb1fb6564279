package com.fbi.sdk.constants;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * A country by its ISO 3166 code, one constant for each code.
 */
public final class CountryConst {

    /**
     * Must be filled before the named constants below. Static initialisers run in the order they
     * are written.
     */
    private static final Map<String, CountryConst> CONSTANTS = new HashMap<>();

    static {
        for (String code : Locale.getISOCountries()) {
            CONSTANTS.put(code, new CountryConst(code));
        }
    }

    /**
     * Declared after the static block. Placed above it, these would read an empty map and be null.
     */
    public static final CountryConst US = CONSTANTS.get("US");
    public static final CountryConst CA = CONSTANTS.get("CA");
    public static final CountryConst AU = CONSTANTS.get("AU");
    public static final CountryConst NZ = CONSTANTS.get("NZ");

    private final String code;

    private CountryConst(String code) {
        this.code = code;
    }

    /** @return the constant of the code, or null for an unknown code */
    public static CountryConst getConstantByCode(String code) {
        // Codes match only as stored in upper case, so "us" gives null.
        return CONSTANTS.get(code);
    }

    public String getCode() {
        return code;
    }
}
