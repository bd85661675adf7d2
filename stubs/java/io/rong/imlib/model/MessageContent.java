/* Stand-in for the RongCloud IM SDK (an IM service no registry serves): called members only. */
package io.rong.imlib.model;

public abstract class MessageContent {
}
