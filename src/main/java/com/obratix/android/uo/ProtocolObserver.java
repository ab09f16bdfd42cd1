package com.obratix.android.uo;

import java.util.Observable;

/**
 * Carries the protocol screen's result (an Integer) to whoever observes it.
 */
public class ProtocolObserver extends Observable {

    private static final ProtocolObserver INSTANCE = new ProtocolObserver();

    public static ProtocolObserver getInstance() {
        return INSTANCE;
    }

    public void updateValue(int value) {
        setChanged();
        notifyObservers(value);
    }
}
