/*
 * Holds three rating totals and a list of reviews parsed from a JSON object. The JSON constructor
 * leaves each field at its default when the object is null or a key is missing: the counts stay 0
 * and the review list stays empty.
 */
package ru.lanlaren.acontactnext.webservices.model;

import cis.services.CisUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AggregateInfo {
    private int positive2 = 0;
    private int negative2 = 0;
    private int neutral2 = 0;
    List<AggregateReview> aggregateReviews = new ArrayList<>();

    public AggregateInfo() {}
    public AggregateInfo(JSONObject o) {
        this();
        if (o != null) {
            positive2 = CisUtils.optJsonInt(o, "positive2", 0);
            negative2 = CisUtils.optJsonInt(o, "negative2", 0);
            neutral2 = CisUtils.optJsonInt(o, "neutral2", 0);
            // getJSONArray throws when "aggregateReviews" is absent or is not an array. The empty
            // catch keeps the empty list from the field initializer.
            try {
                JSONArray jsonArray = o.getJSONArray("aggregateReviews");
                aggregateReviews = AggregateReview.from(jsonArray);
            } catch (JSONException e) {
            }
        }
    }

    public List<AggregateReview> getAggregateReviews() {
        return aggregateReviews;

    }
    public int getNegative2() {
        return negative2;

    }
    public int getNeutral2() {
        return neutral2;
    }
    public int getPositive2() {
        return positive2;
    }

    public void setAggregateReviews(List<AggregateReview> aggregateReviews) {
        this.aggregateReviews = aggregateReviews;
    }
    public void setNegative2(int negative2) {
        this.negative2 = negative2;
    }
    public void setNeutral2(int neutral2) {
        this.neutral2 = neutral2;
    }
    public void setPositive2(int positive2) {
        this.positive2 = positive2;
    }

}
