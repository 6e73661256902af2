/*
 * Base receiver for connectivity broadcasts. register subscribes it to CONNECTIVITY_ACTION, and
 * each broadcast is turned into a State and passed to the subclass's changed. Pair register with
 * unregister on the same context.
 */
package com.pritavik.libraryblock.Ads;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Reports each connectivity change as CONNECTED or DISCONNECTED while registered.
 */
public abstract class ConnectivityChangeReceiver extends BroadcastReceiver {

    public enum State {
        CONNECTED,
        DISCONNECTED
    }

    protected abstract void changed(State state);

    @Override
    public void onReceive(Context context, Intent intent) {
        // The state is read fresh from ConnectivityManager rather than from the intent's extras,
        // so it reflects the network when onReceive runs.
        changed(isConnected(context) ? State.CONNECTED : State.DISCONNECTED);
    }

    public void register(Context context) {
        context.registerReceiver(this, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    /**
     * Does nothing when this receiver is not registered, so it may be called twice.
     */
    public void unregister(Context context) {
        try {
            context.unregisterReceiver(this);
        } catch (IllegalArgumentException ignored) {
        }
    }

    public static boolean isConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing system service counts as no network, so isConnected returns false instead of
        // throwing.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
