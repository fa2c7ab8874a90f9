/*
 * Declares the contract for an orderable item: its id, name, quantity, chosen size, options and
 * instructions, where quantity is the only value callers can change.
 */
package com.garrero.jimmysbackyardbbq.model;

import java.util.ArrayList;
import java.util.HashMap;

/*
 * Contains methods that are common to items.
 *
 */
public interface ICNItem {

    String getId();
    String getName();
    int getQuantity();
    ICNSize getSize();
    ICNOption[] getOptions();
    String getInstructions();
    void setQuantity( int quantity );
    boolean needsToShowSize();
    /**
     * Both option maps group ICNOption lists under String keys, split by whether the options are
     * required.
     */
    HashMap<String, ArrayList<ICNOption>> getRequiredOptions();
    HashMap<String, ArrayList<ICNOption>> getNotRequiredOptions();
}
