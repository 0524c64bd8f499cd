package com.dalrodex.iap_utils;

/**
 * One completed purchase as Google Play reports it. The price is the text shown to the user
 * ("$4.99"); the price amount is the same price in millionths of the currency unit, as text
 * ("4990000").
 */
public class Transaction {
    private final String mProductId;
    private final String mTransactionId;
    private final String mPrice;
    private final String mPriceAmount;
    private final String mCurrency;

    public Transaction(String productId, String transactionId, String price, String priceAmount, String currency) {
        mProductId = productId;
        mTransactionId = transactionId;
        mPrice = price;
        mPriceAmount = priceAmount;
        mCurrency = currency;
    }

    public String getProductId() {
        return mProductId;
    }

    public String getTransactionId() {
        return mTransactionId;
    }

    public String getPrice() {
        return mPrice;
    }

    public String getPriceAmount() {
        return mPriceAmount;
    }

    public String getCurrency() {
        return mCurrency;
    }
}
