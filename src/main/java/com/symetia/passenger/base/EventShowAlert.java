package com.symetia.passenger.base;

/**
 * Posted on EventBus when an alarm goes off while the app is in the foreground; BaseActivity
 * shows the message in a dialog.
 */
public class EventShowAlert {

    private final String message;

    public EventShowAlert(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
