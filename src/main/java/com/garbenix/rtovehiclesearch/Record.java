/*
 * Holds one vehicle's answer as a fixed array of strings, one per header. Index 0 is the
 * registration number and the last index holds the result flag. The map constructor fills the
 * fields by header text, while the database fills them by index through set(). COLUMNS pairs each
 * index with its table column.
 */
package com.garbenix.rtovehiclesearch;

import java.util.Map;

public class Record {
    // the fields of the site's answer under its headers, and their columns in the database;
    // the result, "1" found or "0" not found, comes last
    public static final String[] HEADERS = {"Registration No:", "Registration Authority:", "Registration Date:",
            "Chassis No:", "Engine No:", "Owner Name:", "Vehicle Class:", "Fuel Type:", "Maker / Model:",
            "Fitness Upto:", "Insurance Upto:", "Fuel Norms:", "Result:"};
    /**
     * Must keep the same length and order as HEADERS, because index i names both the header and
     * the column.
     */
    public static final String[] COLUMNS = {"registration_no", "registration_authority", "registration_date",
            "chassis_no", "engine_no", "owner_name", "vehicle_class", "fuel_type", "maker_model",
            "fitness_upto", "insurance_upto", "fuel_norms", "result"};
    /**
     * With 13 headers, RESULT is 12.
     */
    static final int RESULT = HEADERS.length - 1;

    /**
     * Fields start null, and a header missing from the map stays null, as in the tests' records
     * that set only three fields.
     */
    private final String[] values = new String[HEADERS.length];

    public Record() {
    }

    public Record(Map<String, String> map) {
        for (int i = 0; i < HEADERS.length; i++) {
            values[i] = map.get(HEADERS[i]);
        }
    }

    /**
     * Any index outside 0 to 12 throws ArrayIndexOutOfBoundsException.
     */
    public String get(int field) {
        return values[field];
    }

    public void set(int field, String value) {
        values[field] = value;
    }

    public String getRegistrationNumber() {
        return values[0];
    }

    public void setRegistrationNumber(String registrationNumber) {
        values[0] = registrationNumber;
    }

    public String getResult() {
        return values[RESULT];
    }

    public void setResult(String result) {
        values[RESULT] = result;
    }
}
