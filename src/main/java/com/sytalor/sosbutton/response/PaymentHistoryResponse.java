/*
 * Gson model that reads the payment_history key into a list of TransactionEntity records.
 */
package com.sytalor.sosbutton.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.sytalor.sosbutton.data.model.TransactionEntity;

import java.util.List;

public class PaymentHistoryResponse {
    @Expose
    @SerializedName("payment_history")
    public List<TransactionEntity> paymentHistory;
}
