/*
 * Turns a caller-lookup JSON response into parallel arrays of names, numeric sources and vote
 * counts, plus an optional business category. The constructor does all of the parsing. Every
 * getter checks count first, so a missing "data" array or any malformed entry makes them return
 * null or 0. The getters read only the first entry, except getDialogName and getDialogCategory,
 * which look past a leading spam entry.
 */
package com.evberia.whoscallsdk.object;

import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WCSearchResult {

    /**
     * Numeric source codes stored for each entry. SOURCE_NONE also covers source strings that are
     * unknown.
     */
    public static final int SOURCE_NONE     = 0x00;
    public static final int SOURCE_SPAM     = 0x01;
    public static final int SOURCE_BIZNAME  = 0x02;
    public static final int SOURCE_FEEDBACK = 0x03;

    /**
     * Exact, case-sensitive strings compared against each entry's "source" field.
     */
    public static final String SOURCE_NAME_SPAM        = "SPAM";
    public static final String SOURCE_NAME_BIZNAME     = "BIZNAME";
    public static final String SOURCE_NAME_FEEDBACK    = "FEEDBACK";

    /**
     * Parallel arrays, where index i of each holds the values read from data[i]. Each is created
     * with length count.
     */
    private String names[] = null;
    private int sources[] = null;
    private int votes[] = null;

    private String bizCate = null;

    /**
     * Number of usable entries. It is forced to 0 on any parse error, and every getter treats 0 as
     * no result.
     */
    private int count = 0;

    public WCSearchResult (JSONObject jsonSearch) {

        try {
            if (!jsonSearch.isNull("bizcate"))
                bizCate = jsonSearch.getString("bizcate");
            if (!jsonSearch.isNull("bizcate_key")) {
                jsonSearch.getString("bizcate_key");
            }

            if (!jsonSearch.isNull("data")) {
                JSONArray jsonData = jsonSearch.getJSONArray("data");

                if (jsonData != null) {
                    count = jsonData.length();
                    names = new String[count];
                    sources = new int[count];
                    votes = new int[count];

                    // The loop re-reads count on each pass, so when a failing entry sets count to
                    // 0 the loop also ends there, even though earlier slots are already filled.
                    for (int i = 0 ; i< count; i++) {
                        try {
                            JSONObject mJSONObject = jsonData.getJSONObject(i);

                            String name = mJSONObject.getString("name");
                            if (name != null)
                                names[i] = name;
                            else
                                names[i] = null;

                            // Negative votes are stored as 0.
                            int vote = mJSONObject.getInt("vote");
                            if (vote >= 0)
                                votes[i] = vote;
                            else
                                votes[i] = 0;

                            String source = mJSONObject.getString("source");
                            if (source != null) {
                                if (source.equals(SOURCE_NAME_SPAM))
                                    sources[i] = SOURCE_SPAM;
                                else if (source.equals(SOURCE_NAME_BIZNAME))
                                    sources[i] = SOURCE_BIZNAME;
                                else if (source.equals(SOURCE_NAME_FEEDBACK))
                                    sources[i] = SOURCE_FEEDBACK;
                                else
                                    sources[i] = SOURCE_NONE;
                            } else {
                                sources[i] = SOURCE_NONE;
                            }

                        } catch (JSONException e) {
                            count = 0;
                            e.printStackTrace();
                        }
                    }
                }

            }
        } catch (JSONException e1) {
            count = 0;
            e1.printStackTrace();
        }
    }

    public String getBizCate() {
        return bizCate;
    }

    /**
     * Returns the first name, but skips a leading spam entry when a second entry exists. For data
     * [{SPAM,"Telemarketer"},{BIZNAME,"Shop"}] the result is "Shop", while a lone SPAM entry
     * returns its own name.
     */
    public String getDialogName () {
        String name = null;

        if (count > 0 && names != null && names.length > 0) {

            name = names[0];
            if (sources[0] == SOURCE_SPAM) {
                if (names.length >1) {
                    name = names[1];
                }
            }
        }
        return name;
    }

    public String getName () {
        String name = null;

        if (count > 0 && names != null && names.length > 0) {
            name = names[0];
        }
        return name;
    }

    /**
     * Starts from bizCate when it is non-empty. A leading spam entry followed by another entry
     * replaces it with names[0]. With the two-entry example above the result is "Telemarketer",
     * and with a single entry it is bizCate or null.
     */
    public String getDialogCategory() {
        String category = null;

        if (count > 0 && names != null && names.length > 0) {

            if (!TextUtils.isEmpty(bizCate)) {
                category = bizCate;
            }
            if (sources[0] == SOURCE_SPAM) {
                if (names.length >1) {
                    category = names[0];
                }
            }
        }

        return category;
    }

    /**
     * Returns the first entry's SOURCE_ constant, or 0 (SOURCE_NONE) when there is no result.
     */
    public int getSource () {
        int source = 0;

        if (count > 0 && sources != null && sources.length > 0) {
            source = sources[0];
        }
        return source;
    }

    public int getVoteNumber () {
        int voteNumber = 0;

        if (count > 0 && votes != null && votes.length > 0) {
            voteNumber = votes[0];
        }
        return voteNumber;
    }
}
