/*
 * Reuses the Rong IM kit text-message provider unchanged, with portraits shown, messages not
 * centered, and sender names in summaries.
 */
package com.mirevio.antique.provider;

import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.widget.provider.TextMessageItemProvider;
import io.rong.message.TextMessage;

@ProviderTag(messageContent = TextMessage.class, showPortrait = true, centerInHorizontal = false, showSummaryWithName = true)  
public class MyTextMessageItemProvider extends TextMessageItemProvider {  

}
