/*
 * Lets a UI register and remove listeners that receive onCloseQuery calls.
 */
package com.welnodor.taflib.interfaces;

public interface IClosingUi {

    interface ClosingUiListener {
        void onCloseQuery();
    }

    void addClosingUiListener(ClosingUiListener listener);
    void removeClosingUiListener(ClosingUiListener listener);
}
