package com.cybenex.Cybenex;

/**
 * Shared constants; implementing classes see these names without qualification.
 */
public interface ApplicationConstants {

    // GOOGLE PROJECT ID
    public static final String GOOGLE_PROJ_ID = "YOUR_GOOGLE_PROJECT_ID";

    // MESSAGE KEY
    public static final String MSG_KEY = "m";

}
