/*
 * Push-messaging constants; MESSAGE_KEY names the extras entry that holds the JSON payload.
 */
package com.DallaTor.Utils;

public interface Config {
    static final String MESSAGE_KEY = "msg";

    // Google Project Number
    static final String GOOGLE_PROJECT_ID = "YOUR_GOOGLE_PROJECT_ID";
}
