/*
 * String constants naming JSON keys, so that every reader refers to the same spelling of each key.
 */
package com.cybenex.Cybenex.utils;

public class TagName {

    public static final String TAG_STATUS = "status";
    public static final String TAG_PRODUCTS = "products";
    public static final String TAG_DATA = "data";
    public static final String KEY_ID = "id";
    public static final String KEY_NAME = "name";
    public static final String KEY_IMAGE_URL = "image_url";

}
