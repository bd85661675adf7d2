/* Stand-in for the RongCloud IM SDK (an IM service no registry serves): called members only. */
package io.rong.message;

import io.rong.imlib.model.MessageContent;

public class CommandNotificationMessage extends MessageContent {
    private final String name;

    public CommandNotificationMessage(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
