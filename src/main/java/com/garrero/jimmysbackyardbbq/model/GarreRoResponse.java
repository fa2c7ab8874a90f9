package com.garrero.jimmysbackyardbbq.model;

/*
 * The envelope of the old API's replies (MasterResponse); nothing reads its contents.
 *
 */
public class GarreRoResponse {
}
