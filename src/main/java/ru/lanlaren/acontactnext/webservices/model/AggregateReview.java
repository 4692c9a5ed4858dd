/*
 * Holds one review (rating, category, title, comment and ts) and builds lists of them from JSON.
 * from(JSONArray) calls from(JSONObject) on each element and collects the results.
 */
package ru.lanlaren.acontactnext.webservices.model;

import cis.services.CisUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AggregateReview {
    private String comment;
    private int categoryId;
    private int rating;
    private String title;
    private String ts;

    /**
     * A null or empty array gives an empty list, never null. An element that is not a JSON object
     * makes getJSONObject throw and is skipped, so [{...}, 5, {...}] yields two reviews.
     */
    public static List<AggregateReview> from(JSONArray o) {
        List<AggregateReview> reviews = new ArrayList<>();
        if (o != null) {
            if (o.length() > 0) {
                for (int i = 0; i < o.length(); i++) {
                    AggregateReview r = null;
                    try {
                        r = AggregateReview.from(o.getJSONObject(i));
                    } catch (JSONException e) {
                    }
                    if (r != null) reviews.add(r);
                }  // for i= 0
            }
        }
        return reviews;
    }

    /**
     * A missing rating defaults to 1 and a missing categoryId to 0. The three string fields come
     * from CisUtils.optJsonString.
     */
    public static AggregateReview from(JSONObject o) {
        AggregateReview r = new AggregateReview();
        r.setRating(CisUtils.optJsonInt(o, "rating", 1));
        r.setCategoryId(CisUtils.optJsonInt(o, "categoryId", 0));
        r.setTitle(CisUtils.optJsonString(o, "title"));
        r.setComment(CisUtils.optJsonString(o, "comment"));
        r.setTs(CisUtils.optJsonString(o, "ts"));
        return r;
    }

    public int getCategoryId() {
       return categoryId;
    }
    public String getComment() {
        return comment;
    }
    public int getRating() {
        return rating;

    }
    public String getTitle() {
        return title;
    }
    public String getTs() {
        return ts;
    }

    public void setCategoryId(int categoryId) {
      this.categoryId = categoryId;
    }
    public void setComment(String comment) {
        this.comment = comment;
    }
    public void setRating(int rating) {
        this.rating = rating;
    }
    public void setTitle(String title) {
        this.title = title;
    }
    public void setTs(String ts) {
        this.ts = ts;
    }

}
