/* Stand-in for the Urban Airship SDK: no push service here; it keeps the channel id and the opt-in, and turns an "opened" broadcast into onNotificationOpened. */
package com.urbanairship.push;

public class PushMessage {
    private final String alert;

    public PushMessage(String alert) {
        this.alert = alert;
    }

    public String getAlert() {
        return alert;
    }
}
