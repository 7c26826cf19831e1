// Stands in for the IM cloud's io.rong.imkit.widget.provider.TextMessageItemProvider: the chat UI's
// view of a text message. The stand-in has no chat UI, so it draws nothing.
package io.rong.imkit.widget.provider;

public class TextMessageItemProvider {
}
