/*
 * One store product as the game lists it: ID, title, description and price.
 */
package com;

/**
 * Only the price can change after construction, through setPrice; the other three fields keep what
 * the constructor got. No argument is checked, so null strings are held as given.
 */
public class IapProduct {

    private String mProductID;
    private String mTitle;
    private String mDescription;
    private float mPrice;

    public IapProduct(String productID, String title, String description, float price) {
        mProductID = productID;
        mTitle = title;
        mDescription = description;
        mPrice = price;
    }

    public String getProductID() {
        return mProductID;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getDescription() {
        return mDescription;
    }

    public float getPrice() {
        return mPrice;
    }

    public void setPrice(float price) {
        mPrice = price;
    }
}
