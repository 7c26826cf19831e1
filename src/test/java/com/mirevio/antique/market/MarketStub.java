package com.mirevio.antique.market;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;

import com.mirevio.antique.global.GlobalParams;
import com.mirevio.antique.service.ReceiveMsgService;
import com.mirevio.antique.utils.ProgressDialog;
import com.mirevio.antique.support.Stub;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Base of the market tests: binding the network service gives the screens the real service (the
 * host binds none by itself), and the search history opens in this test's files. The loading
 * dialog is closed at the end, so that a reply still on its way closes nothing of the next test.
 */
public abstract class MarketStub extends Stub {

    @Before
    public void startScreensAsTheDeviceDoes() {
        Application app = RuntimeEnvironment.getApplication();
        ReceiveMsgService service = Robolectric.setupService(ReceiveMsgService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, ReceiveMsgService.class),
                service.onBind(new Intent(app, ReceiveMsgService.class)));
        GlobalParams.HISTORY_DATABASE = null;
    }

    @After
    public void closeTheLoadingDialog() {
        ProgressDialog.getInstance().stopProgressDialog();
    }
}
