package ai.meldavex.mobile.framework.exported.controllers;

import ai.meldavex.mobile.framework.exported.listeners.CartValueListener;

/**
 * Cart values are ints keyed by a string.
 */
public interface CartController {
    int getCartValue(String counterId);

    void setCartValue(String counterId, int value);

    void setCartValueListener(CartValueListener cartValueListener);
}
