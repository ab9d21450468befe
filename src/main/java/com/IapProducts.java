/*
 * The product cache, keyed by product ID; a product listed again replaces the earlier one.
 */
package com;

import java.util.HashMap;
import java.util.Map;

public class IapProducts {

    private Map<String, IapProduct> mProducts = new HashMap<String, IapProduct>();

    public void addProduct(String title, String description, float price, String productID) {
        mProducts.put(productID, new IapProduct(productID, title, description, price));
    }

    /**
     * Returns null for an ID that was never added.
     */
    public IapProduct getProduct(String productID) {
        return mProducts.get(productID);
    }
}
