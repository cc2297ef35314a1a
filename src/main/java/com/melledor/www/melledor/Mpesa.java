/*
 * Immutable holder for one M-Pesa transaction row: date, amount, code and description, kept as
 * strings exactly as given and read by MpesaTransactionAdapter for display.
 */
package com.melledor.www.melledor;

public class Mpesa {

    private final String MpesaDate;
    private final String MpesaAmount;
    private final String MpesaCode;
    private final String MpesaDescription;


    public Mpesa(String date, String amount, String code, String description) {
        MpesaDate = date;
        MpesaAmount = amount;
        MpesaCode = code;
        MpesaDescription = description;
    }

    public String getMpesaDate() {
        return MpesaDate;
    }

    public String getMpesaDescription() {
        return MpesaDescription;
    }

    public String getMpesaAmount() {
        return MpesaAmount;
    }

    public String getMpesaCode() {
        return MpesaCode;
    }

}
