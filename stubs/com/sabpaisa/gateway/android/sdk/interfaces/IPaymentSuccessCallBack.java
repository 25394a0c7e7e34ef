// Stand-in for SabPaisa's gateway SDK: how the gateway answers the app.
package com.sabpaisa.gateway.android.sdk.interfaces;

public interface IPaymentSuccessCallBack<T> {
    void onPaymentSuccess(T response);

    void onPaymentFail(T response);
}
