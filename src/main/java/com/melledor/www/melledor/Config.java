/*
 * Value object for one points transaction, filled once in the constructor and read by
 * ElimuPointsAdapter, which colours each card by the completed flag.
 */
package com.melledor.www.melledor;

/**
 * One Elimu points transaction as tabPoints lists it: the time and amount already formatted for
 * display, the description, and 1 when the transaction completed or 0 when it did not.
 */
public class Config {

    private final String time;
    private final String amount;
    private final String description;
    /**
     * ElimuPointsAdapter treats only 1 as completed; any other value shows as not completed.
     */
    private final int transactionCompleted;

    public Config(String time, String amount, String description, int transactionCompleted) {
        this.time = time;
        this.amount = amount;
        this.description = description;
        this.transactionCompleted = transactionCompleted;
    }

    public String getTime() {
        return time;
    }

    public String getAmount() {
        return amount;
    }

    public String getDescription() {
        return description;
    }

    public int getTransactionCompleted() {
        return transactionCompleted;
    }
}
