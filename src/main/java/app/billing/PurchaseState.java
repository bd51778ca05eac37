package app.billing;

/**
 * Outcome of a purchase check: VALID and INVALID come from the store's answer, RESPONSE_FAIL
 * when the store gave none.
 */
public enum PurchaseState {
    VALID,
    INVALID,
    /**
     * RESPONSE_FAIL says nothing about the purchase itself; it is neither valid nor invalid.
     */
    RESPONSE_FAIL
}
