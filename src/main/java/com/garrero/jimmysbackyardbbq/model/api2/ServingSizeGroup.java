/*
 * Holds a default id and an array of child ids, both strings, read through getters.
 */
package com.garrero.jimmysbackyardbbq.model.api2;

public class ServingSizeGroup {
    private String default_id;
    private String[] child_ids;
    
    public String getDefault_id() {
        return default_id;
    }
    public String[] getChild_ids() {
        return child_ids;
    }
}
