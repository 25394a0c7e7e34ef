// Stand-in for SabPaisa's gateway SDK, a payment service that is not rebuilt here. It opens no payment page
// and takes no money: init answers unpaid, with onPaymentFail and a model made from what the builder was given.
package com.sabpaisa.gateway.android.sdk;

import android.app.Activity;

import com.sabpaisa.gateway.android.sdk.interfaces.IPaymentSuccessCallBack;
import com.sabpaisa.gateway.android.sdk.models.TransactionResponsesModel;

public final class SabPaisaGateway {

    private final TransactionResponsesModel payment;

    private SabPaisaGateway(TransactionResponsesModel payment) {
        this.payment = payment;
    }

    public void init(Activity activity, IPaymentSuccessCallBack<TransactionResponsesModel> callBack) {
        payment.setStatus("FAILED");
        callBack.onPaymentFail(payment);
    }

    // The gateway's addresses are taken and not used: no page is opened.
    public static final class Companion {

        public static Builder builder() {
            return new Builder();
        }

        public static void setInitUrlSabpaisa(String url) {
        }

        public static void setEndPointBaseUrlSabpaisa(String url) {
        }

        public static void setTxnEnquiryEndpointSabpaisa(String url) {
        }
    }

    // The payer is named by the first name. The credentials and the mode are taken and not kept: no session is opened.
    public static final class Builder {

        private final TransactionResponsesModel payment = new TransactionResponsesModel();

        public Builder setAmount(double amount) { payment.setAmount(String.valueOf(amount)); return this; }
        public Builder setFirstName(String firstName) { payment.setPayerName(String.valueOf(firstName)); return this; }
        public Builder setLastName(String lastName) { return this; }
        public Builder setMobileNumber(String mobileNumber) { payment.setPayerMobile(String.valueOf(mobileNumber)); return this; }
        public Builder setEmailId(String emailId) { payment.setPayerEmail(String.valueOf(emailId)); return this; }
        public Builder setClientCode(String clientCode) { payment.setClientCode(String.valueOf(clientCode)); return this; }
        public Builder setAesApiIv(String aesApiIv) { return this; }
        public Builder setAesApiKey(String aesApiKey) { return this; }
        public Builder setTransUserName(String transUserName) { return this; }
        public Builder setTransUserPassword(String transUserPassword) { return this; }
        public Builder setIsProd(boolean isProd) { return this; }

        public SabPaisaGateway build() {
            return new SabPaisaGateway(payment);
        }
    }
}
