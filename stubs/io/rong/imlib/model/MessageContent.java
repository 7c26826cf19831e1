// Stands in for the IM cloud's io.rong.imlib.model.MessageContent: what a message carries.
package io.rong.imlib.model;

public abstract class MessageContent {
}
