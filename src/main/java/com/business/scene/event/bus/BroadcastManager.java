/*
 * All state sits in one singleton guarded by the class lock: a list of Registrations, each a
 * BroadcastReceiver wrapping one listener and its IntentFilter. register records a registration
 * even before init and attaches it only once a context is known. init then attaches every recorded
 * one, and unregister detaches and drops every registration of a listener. Sending uses the same
 * stored context and does nothing before init.
 */
package com.business.scene.event.bus;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import java.util.ArrayList;
import java.util.List;

/**
 * Delivers system broadcasts and the SDK's own in-app broadcasts to BroadcastListeners, through
 * receivers registered on the application context (handed in by init):
 * {@code addActions(a, b).register(listener)}, {@code unregister(listener)},
 * {@code sendBroadcast(intent).send()}.
 */
public class BroadcastManager {

    private static BroadcastManager instance;

    /**
     * Null until init; while it is null, register keeps registrations unattached and send drops
     * intents.
     */
    private Context context;
    private final List<Registration> registrations = new ArrayList<Registration>();

    public static synchronized BroadcastManager getInstance() {
        if (instance == null) {
            instance = new BroadcastManager();
        }
        return instance;
    }

    /**
     * Hands in the application context. Registrations made before on another context move to
     * this one.
     */
    public static synchronized void init(Context context) {
        BroadcastManager manager = getInstance();
        Context app = context.getApplicationContext();
        // The same application context again means every registration is already attached to it,
        // so nothing needs to move.
        if (manager.context == app) {
            return;
        }
        manager.context = app;
        // attach detaches from the previous context first, so each receiver is registered on one
        // context at a time.
        for (Registration r : manager.registrations) {
            r.attach(app);
        }
    }

    public Actions addActions(String... actions) {
        return new Actions(actions);
    }

    public static synchronized void unregister(BroadcastListener listener) {
        if (listener == null || instance == null) {
            return;
        }
        // Walks backwards so remove(i) does not shift entries not yet visited; a listener
        // registered several times loses all of its registrations.
        for (int i = instance.registrations.size() - 1; i >= 0; i--) {
            Registration r = instance.registrations.get(i);
            if (r.listener == listener) {
                r.detach();
                instance.registrations.remove(i);
            }
        }
    }

    public Sender sendBroadcast(Intent intent) {
        return new Sender(intent);
    }

    /**
     * The actions a listener is about to be registered for.
     */
    public class Actions {
        private final String[] actions;

        Actions(String[] actions) {
            this.actions = actions;
        }

        public void register(BroadcastListener listener) {
            if (listener == null) {
                return;
            }
            // Takes the same class monitor as init and unregister, so an init running at the same
            // time cannot miss this registration.
            synchronized (BroadcastManager.class) {
                Registration r = new Registration(listener, actions);
                registrations.add(r);
                if (context != null) {
                    r.attach(context);
                }
            }
        }
    }

    /**
     * An in-app broadcast, sent within this app's package.
     */
    public class Sender {
        private final Intent intent;

        Sender(Intent intent) {
            this.intent = intent;
        }

        public void send() {
            if (context != null) {
                // Setting the package limits delivery to this app's receivers; note that it
                // changes the caller's Intent.
                intent.setPackage(context.getPackageName());
                context.sendBroadcast(intent);
            }
        }
    }

    private static class Registration extends BroadcastReceiver {
        final BroadcastListener listener;
        final IntentFilter filter = new IntentFilter();
        Context attachedTo;

        Registration(BroadcastListener listener, String[] actions) {
            this.listener = listener;
            for (String action : actions) {
                filter.addAction(action);
            }
        }

        void attach(Context ctx) {
            detach();
            // From API 33 on, receivers are registered not exported, so apart from system
            // broadcasts only this app's broadcasts reach them.
            if (Build.VERSION.SDK_INT >= 33) {
                ctx.registerReceiver(this, filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                ctx.registerReceiver(this, filter);
            }
            attachedTo = ctx;
        }

        void detach() {
            if (attachedTo != null) {
                try {
                    // An already-unregistered receiver throws IllegalArgumentException; ignoring
                    // it lets detach always clear attachedTo.
                    attachedTo.unregisterReceiver(this);
                } catch (IllegalArgumentException ignored) {
                    // not registered on that context any more
                }
                attachedTo = null;
            }
        }

        @Override
        public void onReceive(Context ctx, Intent intent) {
            listener.onReceive(ctx, intent);
        }
    }
}
