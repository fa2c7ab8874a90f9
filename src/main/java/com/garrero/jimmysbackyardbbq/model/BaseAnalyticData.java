package com.garrero.jimmysbackyardbbq.model;

/*
 * One analytics event: an action, its label, an optional metric name and a value.
 *
 */
public class BaseAnalyticData {

    private String action;
    private String label;
    private String metric;
    private long value;

    public BaseAnalyticData(String action, String label, String metric, long value) {
        this.action = action;
        this.label = label;
        this.metric = metric;
        this.value = value;
    }

    public String getAction() {
        return action;
    }

    public String getLabel() {
        return label;
    }

    public String getMetric() {
        return metric;
    }

    public long getValue() {
        return value;
    }
}
