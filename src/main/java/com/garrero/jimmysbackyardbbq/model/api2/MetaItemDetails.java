/*
 * Wraps the serving size group that a MenuItem holds as its meta item details.
 */
package com.garrero.jimmysbackyardbbq.model.api2;

public class MetaItemDetails {
    private ServingSizeGroup serving_size_group;

    public ServingSizeGroup getServing_size_group() {
        return serving_size_group;
    }
}
