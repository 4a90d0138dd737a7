/*
 * Forwards the system connectivity-change broadcast to any listeners that subscribe to it. The
 * constructor registers the receiver with the given Context. onReceive then calls every listener
 * added through register, each at most once.
 */
package com.lorlara.Util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import java.util.ArrayList;
import java.util.List;

/** Tells the registered listeners of each network change. */
public class ConnectivityRegistry extends BroadcastReceiver {

    public interface ConnectivityListener {
        void onConnectivityChanged();
    }

    private final List<ConnectivityListener> listeners = new ArrayList<>();

    public ConnectivityRegistry(Context context) {
        // Registration happens at construction, so broadcasts start arriving before any listener
        // exists.
        context.registerReceiver(this, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    public void register(ConnectivityListener listener) {
        // Duplicates are ignored, so a listener registered twice is still called once per change.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void unregister(ConnectivityListener listener) {
        listeners.remove(listener);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Iterates over a copy, so a listener that unregisters during its callback does not break
        // the loop.
        for (ConnectivityListener listener : new ArrayList<>(listeners)) {
            listener.onConnectivityChanged();
        }
    }
}
