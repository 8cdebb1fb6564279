package com.fbi.sdk.constants.installer;

/**
 * The industries the demo data covers, by the id the installer's industryType variable holds.
 */
public enum IndustryTypeConst {

    MANUFACTURING(1),
    RETAIL(2);

    private int id;

    IndustryTypeConst(int id) {
        this.id = id;
    }

    /**
     * Returns null for a null id or an id with no constant, e.g. 3.
     */
    public static IndustryTypeConst getConstant(Integer id) {
        for (IndustryTypeConst constant : values()) {
            if (id != null && constant.id == id) {
                return constant;
            }
        }
        return null;
    }
}
