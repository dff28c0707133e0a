package app.framework.core;

public interface CounterChangeListener {
    /**
     * Each callback carries a count together with the cart id it applies to.
     */
    void onFailure(int currentCount, String cartId);

    void onSuccess(int updatedCount, String cartId);
}
