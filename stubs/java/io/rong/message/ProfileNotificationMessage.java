/* Stand-in for the RongCloud IM SDK (an IM service no registry serves): called members only. */
package io.rong.message;

import io.rong.imlib.model.MessageContent;

public class ProfileNotificationMessage extends MessageContent {
    private final String extra;

    public ProfileNotificationMessage(String extra) {
        this.extra = extra;
    }

    public String getExtra() {
        return extra;
    }
}
