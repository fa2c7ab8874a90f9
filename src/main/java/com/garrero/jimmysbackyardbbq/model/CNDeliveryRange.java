package com.garrero.jimmysbackyardbbq.model;

/*
 * One delivery range of CNDeliveryRanges; nothing reads its contents.
 *
 */
public class CNDeliveryRange {
}
