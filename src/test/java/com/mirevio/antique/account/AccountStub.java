package com.mirevio.antique.account;

import com.mirevio.antique.global.GlobalParams;
import com.mirevio.antique.support.Stub;

import io.rong.imkit.RongIM;

import org.junit.After;

/**
 * Base of the account tests: the account screens join the chat stand-in's message listener and
 * set the new-message flag; neither outlives a test.
 */
public abstract class AccountStub extends Stub {

    @After
    public void forgetChatMessages() {
        RongIM.setOnReceiveMessageListener(null);
        GlobalParams.ISHAVEMESSAGE = false;
    }
}
