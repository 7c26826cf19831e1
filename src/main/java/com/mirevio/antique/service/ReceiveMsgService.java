package com.mirevio.antique.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Binder;
import android.os.IBinder;

import com.mirevio.antique.global.GlobalParams;

/**
 * Watches the network connection for the screens bound to it: on every connectivity change it
 * sets GlobalParams.NETWORKSTATE ("scuccess" or "error") and tells the listener.
 */
public class ReceiveMsgService extends Service {

    private GetConnectState onGetConnectState;
    private final MyBinder binder = new MyBinder();

    private final BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            boolean connected = updateNetworkState();
            if (onGetConnectState != null) {
                onGetConnectState.GetState(connected);
            }
        }
    };

    public class MyBinder extends Binder {
        public ReceiveMsgService getService() {
            return ReceiveMsgService.this;
        }
    }

    /**
     * Told the connection state on every change, on the main thread.
     */
    public interface GetConnectState {
        void GetState(boolean isConnected);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        updateNetworkState();
        registerReceiver(connectivityReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(connectivityReceiver);
    }

    /**
     * Sets the listener (the screen bound last) and tells it the present state at once, so a
     * screen opened without a connection shows its banner.
     */
    public void setOnGetConnectState(GetConnectState onGetConnectState) {
        this.onGetConnectState = onGetConnectState;
        onGetConnectState.GetState(updateNetworkState());
    }

    private boolean updateNetworkState() {
        ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        boolean connected = info != null && info.isConnected();
        GlobalParams.NETWORKSTATE = connected ? "scuccess" : "error";
        return connected;
    }

}
