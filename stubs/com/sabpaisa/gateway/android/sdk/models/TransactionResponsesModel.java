// Stand-in for SabPaisa's gateway SDK: a payment's outcome, with the fields the app reads. No field is null.
package com.sabpaisa.gateway.android.sdk.models;

public class TransactionResponsesModel {

    private String amount = "";
    private String amountType = "";
    private String bankErrorCode = "";
    private String bankName = "";
    private String bankTxnId = "";
    private String challanNumber = "";
    private String clientCode = "";
    private String clientTxnId = "";
    private String paidAmount = "";
    private String payerEmail = "";
    private String payerMobile = "";
    private String payerName = "";
    private String paymentMode = "";
    private String sabpaisaErrorCode = "";
    private String sabpaisaMessage = "";
    private String sabpaisaTxnId = "";
    private String status = "";
    private String statusCode = "";
    private String transDate = "";

    public String getAmount() { return amount; }
    public String getAmountType() { return amountType; }
    public String getBankErrorCode() { return bankErrorCode; }
    public String getBankName() { return bankName; }
    public String getBankTxnId() { return bankTxnId; }
    public String getChallanNumber() { return challanNumber; }
    public String getClientCode() { return clientCode; }
    public String getClientTxnId() { return clientTxnId; }
    public String getPaidAmount() { return paidAmount; }
    public String getPayerEmail() { return payerEmail; }
    public String getPayerMobile() { return payerMobile; }
    public String getPayerName() { return payerName; }
    public String getPaymentMode() { return paymentMode; }
    public String getSabpaisaErrorCode() { return sabpaisaErrorCode; }
    public String getSabpaisaMessage() { return sabpaisaMessage; }
    public String getSabpaisaTxnId() { return sabpaisaTxnId; }
    public String getStatus() { return status; }
    public String getStatusCode() { return statusCode; }
    public String getTransDate() { return transDate; }

    public void setAmount(String amount) { this.amount = amount; }
    public void setClientCode(String clientCode) { this.clientCode = clientCode; }
    public void setPayerEmail(String payerEmail) { this.payerEmail = payerEmail; }
    public void setPayerMobile(String payerMobile) { this.payerMobile = payerMobile; }
    public void setPayerName(String payerName) { this.payerName = payerName; }
    public void setSabpaisaMessage(String sabpaisaMessage) { this.sabpaisaMessage = sabpaisaMessage; }
    public void setStatus(String status) { this.status = status; }
}
