/*
 * Bridges a Flutter UI to native Android payment flows through three method channels. One channel
 * opens a URL supplied by Dart as a view intent and answers the stored Dart result when a launched
 * activity returns RESULT_OK. Another builds a UPI pay URI from Dart arguments and shows an app
 * chooser. The third stores buyer details in fields, posts them with Volley to fetch gateway
 * credentials, and starts the SabPaisa gateway with them. The gateway reports back through the
 * callback interface, and failures or SUCCESS statuses post the transaction details to a notify
 * endpoint, with the argument fields, transactionId and the shared progress dialog carrying state
 * between steps.
 */
package com.rg.focus11;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.phonepe.intent.sdk.api.PhonePe;
import com.sabpaisa.gateway.android.sdk.SabPaisaGateway;
import com.sabpaisa.gateway.android.sdk.interfaces.IPaymentSuccessCallBack;
import com.sabpaisa.gateway.android.sdk.models.TransactionResponsesModel;

import io.flutter.embedding.android.FlutterActivity;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.BasicMessageChannel;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.StringCodec;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the gateway's callback target, so gateway.init receives this activity both as the
 * context and as the listener for onPaymentSuccess and onPaymentFail.
 */
public class MainActivity extends FlutterActivity implements IPaymentSuccessCallBack<TransactionResponsesModel> {

    /**
     * Created in configureFlutterEngine; both POST helpers add to it, so no channel call may reach
     * them before that method has run.
     */
    RequestQueue requestQueue;
    /**
     * One dialog is shared by the checksum and notify requests; each response or error path
     * dismisses it, and dismissing an already hidden dialog is harmless.
     */
    ProgressDialog progressDialog;
    /**
     * Filled from the checksum response and sent again with the notify request, linking the
     * gateway outcome to the server's own transaction record.
     */
    String transactionId = "";

    // Define Base Url, Make sure you have correct API endpoint
    String baseUrl = "https://fantasy.example/";
    String adminUrl = "https://admin.fantasy.example/admin";
    String apiUrl = "https://api.fantasy.example";


    private String sonicPayChannelName = "focus11.net/sonicPay";
    private String phonePeChannelName = "focus11.net/phonePay";
    /**
     * Holds the Dart result of the latest sonic pay call so onActivityResult can answer it once
     * the external app returns.
     */
    MethodChannel.Result pendingResult;
    String intentUrl;
    private String eventChannelName = "Alpha/EventBus";
    /**
     * Filled by the trigger handlers and read later by the asynchronous request bodies, so a
     * second trigger before a response arrives overwrites the values that request will send.
     */
    String firstName, lastName, email, mobileNo, userId, amount, gstAmount, orderId, userToken, merchantId;

    /**
     * Kept as a field so the UPI query intent survives after getUpiApps returns.
     */
    Intent upiIntent;

    private ArrayList<String> getUpiApps() {
        ArrayList<String> list = new ArrayList<String>();

        try {
            Uri uri = Uri.parse(String.format("%s://%s", "upi", "pay"));
            upiIntent = new Intent(Intent.ACTION_VIEW,uri);

            PackageManager packageManager = getApplication().getPackageManager();
            // MATCH_DEFAULT_ONLY limits the result to activities that accept an implicit view
            // intent, the same way the chooser would resolve it.
            List<ResolveInfo> resInfos = packageManager.queryIntentActivities(upiIntent,PackageManager.MATCH_DEFAULT_ONLY);

            if (resInfos != null) {
                for (ResolveInfo resInfo : resInfos) {

                    String packageName = resInfo.activityInfo.packageName;
                    list.add(packageName);

                }
            }

        }
        catch (ActivityNotFoundException e) {
            Log.d("Exception_TAG",e.toString());
        }
        Log.d("upiList_TAG",list.toString());
        return list;
    }

    // Define success listener
    private void startSabPaisaGateway(String response) {
        // The dialog is hidden before parsing, so a JSON failure below does not leave it on
        // screen.
        progressDialog.dismiss();

        try {
            // The response carries gateway credentials, so its body is not logged
            Log.i("CheckVer is", "response received");
            JSONObject responseJson = new JSONObject(response);
            JSONObject resultJson = responseJson.getJSONObject("result");
            // Both result and status must be present, or a JSONException skips to the catch, which
            // only prints the stack trace and shows no toast.
            if (responseJson.getString("status").equals("1")) {

                // The amount comes back from the server as a string and is parsed with
                // Double.parseDouble, so a value like "99.50" becomes 99.5 while a non-numeric
                // value throws NumberFormatException, which this catch does not handle.
                String amount = resultJson.getString("amount");
                String ClientCode= resultJson.getString("ClientCode");
                String AesApiIv= resultJson.getString("AesApiIv");
                String AesApiKey= resultJson.getString("AesApiKey");
                String TransUserName= resultJson.getString("TransUserName");
                String TransUserPassword= resultJson.getString("TransUserPassword");
                transactionId = resultJson.getString("transaction_id");

                // Only the first name, mobile number and email come from Dart; the gateway
                // credentials and the amount all come from the server response.
                SabPaisaGateway gateway = SabPaisaGateway.Companion
                        .builder()
                        .setAmount(Double.parseDouble(amount))
                        .setFirstName(firstName)
                        .setLastName("unknown")
                        .setMobileNumber(mobileNo)
                        .setEmailId(email)
                        .setClientCode(ClientCode)
                        .setAesApiIv(AesApiIv)
                        .setAesApiKey(AesApiKey)
                        .setTransUserName(TransUserName)
                        .setTransUserPassword(TransUserPassword)
                        .setIsProd(true) //for test mode: false , in production True
                        .build();

                // The gateway endpoints are set on the companion object before init so the SDK
                // uses them when it starts the payment.
                SabPaisaGateway.Companion.setInitUrlSabpaisa("https://securepay.sabpaisa.in/SabPaisa/sabPaisaInit?v=1");
                SabPaisaGateway.Companion.setEndPointBaseUrlSabpaisa("https://securepay.sabpaisa.in");
                SabPaisaGateway.Companion.setTxnEnquiryEndpointSabpaisa("https://securepay.sabpaisa.in");
                // Hands control to the SDK; the outcome returns later through onPaymentSuccess or
                // onPaymentFail.
                gateway.init(MainActivity.this, MainActivity.this);
            }else {
                showToast("Server or JSON type issue");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // Define error listener
    private void onVolleyError(VolleyError error) {
        // Network failures dismiss the dialog and show the error text, leaving the Dart call
        // unanswered.
        progressDialog.dismiss();
        showToast(error.toString());
    }


    /**
     * Any method name other than triggerPaymentSonicPay is stored as pending but never answered.
     */
    private void launchSonicPay(MethodCall call, MethodChannel.Result result) {
        try {

            // Stored before the method check, so a later RESULT_OK answers whichever call came
            // last.
            pendingResult = result;
            if (call.method.equals("triggerPaymentSonicPay")) {
                intentUrl =  call.argument("intentUrl");
                Log.d("HELLO", "configureFlutterEngine: " + intentUrl);
                Uri uri = Uri.parse(intentUrl);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                // Request code 7777 is not checked in onActivityResult, so any RESULT_OK answers
                // pendingResult.
                startActivityForResult(intent, 7777);
            }
        }catch (Exception e){
            Log.d("LLO", "configureFlutterEngine: " + e);
        }

    }
    /**
     * Replies notImplemented for unknown methods; for triggerPayment the Dart result is never
     * answered, and completion is signalled only through the gateway callbacks.
     */
    private void handleTriggerPayment(FlutterEngine flutterEngine, MethodCall call, MethodChannel.Result result){
        if (call.method.equals("triggerPayment")) {
            // A message channel on the same messenger lets this handler push a string back to Dart
            // independently of the method result.
            BasicMessageChannel dartChannel = new BasicMessageChannel<>(flutterEngine.getDartExecutor().getBinaryMessenger(), "test.astera.com/flutter_channel", StringCodec.INSTANCE);
            firstName = call.argument("firstName");
            lastName = call.argument("lastName");
            email = call.argument("email");
            mobileNo = call.argument("mobileNo");
            userId = call.argument("userId");
            amount = call.argument("amount");
            gstAmount = call.argument("gstAmount");
            orderId = call.argument("orderId");
            userToken = call.argument("userToken");
            Log.e("BASDATA",firstName+" "+lastName+" "+email+" "+mobileNo+"  "+userId+"  "+amount+"  "+"___order_id"+orderId);
            // Starts the chain: the POST response goes to startSabPaisaGateway, which opens the
            // gateway.
            String url = baseUrl + "/api/auth/get_subpaisa_checksum";
            postPaymentRequest(url);
            // Sent right after queuing the request, so Dart receives it before the server has
            // replied; the reply is ignored.
            dartChannel.send("usertoken", reply -> {});
        } else {
            result.notImplemented();
        }
    }

    private void handlePhonePePayment(FlutterEngine flutterEngine, MethodCall call, MethodChannel.Result result) {
        if (call.method.equals("triggerPaymentphonepay")) {

            // The channel object is created and dropped, so nothing is sent on it here.
            new BasicMessageChannel<>(flutterEngine.getDartExecutor().getBinaryMessenger(), "test.astera.com/flutter_channel", StringCodec.INSTANCE);

            // Extract arguments from the method call
            firstName = call.argument("firstName");
            lastName = call.argument("lastName");
            email = call.argument("email");
            mobileNo = call.argument("mobileNo");
            userId = call.argument("userId");
            amount = call.argument("amount");
            gstAmount = call.argument("gstAmount");
            orderId = call.argument("orderId");
            userToken = call.argument("userToken");
            // The merchant code goes into the mc field of the UPI URI built below, next to a fixed
            // tid and tr, with the payee name taken from firstName.
            merchantId = call.argument("mID");

            // Log the received data for debugging
            Log.e("PHONEPAY", firstName + " " + lastName + " " + email + " " + mobileNo + "  " + userId + "  " + amount + "  " + "___order_id" + orderId);

            // Receiving UPI ID (this is where payment is sent)
            String receivingUpi = "0000000000@ybl"; // Your UPI address

            // Customizing UPI format to include additional details like transaction descriptions
            String upiUri = String.format(
                    "upi://pay?pa=%s&pn=%s&mc=%s&tid=%s&tr=%s&tn=%s&am=%s&cu=%s",
                    receivingUpi, // Payment Address
                    firstName,  // Payee Name
                    merchantId, // Merchant Code
                    "1234567890", // Transaction ID
                    "txn1234567890", // Transaction Reference
                    "Payment for goods", // Transaction Note
                    amount, // Amount
                    "INR"  // Currency
            );

            // Log the UPI Intent for debugging
            Log.e("UPIINTENT", upiUri);
            // For example, an amount of "100" and a merchant code of "5411" give a URI ending in
            // mc=5411&tid=1234567890&tr=txn1234567890&tn=Payment for goods&am=100&cu=INR.
            Log.d("upiUri___", upiUri);

            // Create URI for UPI intent
            Uri uri = Uri.parse(upiUri);

            // Create Intent to open UPI apps
            Intent upiPaymentIntent = new Intent(Intent.ACTION_VIEW, uri);

            upiPaymentIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION); // Grant permission to access the URI

            // Replaces the flag set above
            upiPaymentIntent.setFlags(Intent.FLAG_GRANT_PREFIX_URI_PERMISSION);

            // Creating a Chooser to allow the user to select a UPI app
            Intent chooserIntent = Intent.createChooser(upiPaymentIntent, "Select UPI App");

            // Check if there is at least one UPI app installed
            if (upiPaymentIntent.resolveActivity(getPackageManager()) != null) {
                // Start the activity for result to capture the result and handle failure
                startActivityForResult(chooserIntent, 100); // Use a request code (100 here)
            }

            // Start the activity to launch UPI apps
            startActivity(chooserIntent);


        } else {
            // Only triggerPaymentphonepay is handled on this channel.
            result.notImplemented();
        }
    }


    // Handle the notify response
    private void handleNotifyResponse(String response) {
        // Parses the notify reply; status is read but only Message is shown, and a reply without
        // Message goes to the catch.
        progressDialog.dismiss();  // Dismiss the progress dialog

        try {
            Log.e("SUCCESS_TRY", response);
            JSONObject jsonObject = new JSONObject(response);
            String status = jsonObject.getString("status");


            // Show a toast with the server response message
            Toast.makeText(MainActivity.this, jsonObject.getString("Message"), Toast.LENGTH_SHORT).show();

            // Dismiss the dialog again (already dismissed at the start)
            progressDialog.dismiss();

        } catch (JSONException e) {
            // Dismiss dialog in case of a JSON parsing error
            progressDialog.dismiss();
            Log.e("SUCCESS_CATCH", e.getMessage());
            e.printStackTrace();
        }
    }

    // Handle the error during the notify method
    private void onNotifyError(VolleyError error) {
        // Notify failures are logged only; the user sees no toast.
        progressDialog.dismiss();  // Dismiss the progress dialog
        Log.e("SUCCESS_ERROR", error.toString());
    }

    // Make a POST request
    public void postPaymentRequest(String url) {
        // Shown before the request is queued and hidden again by startSabPaisaGateway or
        // onVolleyError.
        progressDialog.show();
        try {
            StringRequest request = new StringRequest(
                    Request.Method.POST,
                    url,
                    this::startSabPaisaGateway,
                    this::onVolleyError
            ) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<>();
                    params.put("user_id", userId);
                    params.put("amount", amount);
                    params.put("order_id", orderId);
                    return params;
                }
            };
// Pass the request to the Volley request queue
            requestQueue.add(request);
        } catch (Exception e) {
            // Catches failures raised while building or queuing; network failures reach
            // onVolleyError instead.
            showToast("---" + e);
        }
    }



    @Override
    public void configureFlutterEngine(FlutterEngine flutterEngine) {
        // The super call registers the Flutter plugins before the three channels are attached to
        // the same messenger.
        super.configureFlutterEngine(flutterEngine);

        //------   * pass flutter sonicpay intent url to sonicpay as native code *  ------
        new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), sonicPayChannelName).setMethodCallHandler(
                (call, result) -> launchSonicPay(call, result)
        );

        // Initialize Volley request queue
        requestQueue = Volley.newRequestQueue(this);
        // The event channel drives the SabPaisa flow; its handler needs the engine to open the
        // message channel back to Dart.
        new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), eventChannelName).setMethodCallHandler(
                (call, result) -> handleTriggerPayment(flutterEngine, call, result)


        );
        new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), phonePeChannelName).setMethodCallHandler(
                (call, result) -> handlePhonePePayment(flutterEngine, call, result)

        );

    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The super call lets Flutter plugins receive the result as well.
        super.onActivityResult(requestCode, resultCode, data);
        
        //-----   * Return sonicpay status from sonicpay res data to flutter soncipay sample app for app callback    ------
        try{
            Log.d("resultCode",""+resultCode);
            Log.d("dataSonicpay",""+data);
            // Only RESULT_OK answers Dart; a cancelled or failed return leaves pendingResult
            // unanswered, and if no sonic pay call was made, the null dereference lands in the
            // catch and is only logged.
            if (resultCode == Activity.RESULT_OK) {
                pendingResult.success("GOT IT");
                Log.d("OnAcitivity","Success");
            }
        }catch (Exception e){
            Log.d("ExceptionE",""+e);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // PhonePe is initialised once here before any channel call can arrive.
        PhonePe.init(this);
        // Logs the installed UPI apps and keeps the query intent in upiIntent; the returned list
        // is discarded.
        getUpiApps();
        progressDialog = new ProgressDialog(MainActivity.this);
        progressDialog.setTitle("Loading");
        progressDialog.setMessage("Wait while loading...");
        // Cancelable lets the user dismiss the dialog with back while a request is still running.
        progressDialog.setCancelable(true);
    }

    /**
     * A failed payment is still reported to the server, so the backend records failures as well as
     * successes.
     */
    @Override
    public void onPaymentFail(TransactionResponsesModel transactionResponsesModel) {
        // Handle payment failure here

        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        String json = new Gson().toJson(transactionResponsesModel);
        Log.d("SABPAISAAAAAAA_FAIL", json);

        // Gson output for a model is a JSON text, so the notify call is the normal path here.
        if (!TextUtils.isEmpty(json)) {
            notifySabPaisaPayment(transactionResponsesModel);
        } else {
            Toast.makeText(this, "Something went wrong", Toast.LENGTH_SHORT).show();
        }



    }

    /**
     * A success callback whose status is not SUCCESS shows the gateway message and skips the
     * notify request.
     */
    @Override
    public void onPaymentSuccess(TransactionResponsesModel transactionResponsesModel) {
        // Handle payment success here
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

        String json = new Gson().toJson(transactionResponsesModel);
        Log.d("SABPAISAAAAAAA_SUCCESS", json);


        // The comparison is case-sensitive, and a null status throws NullPointerException here.
        if (transactionResponsesModel.getStatus().equals("SUCCESS")) {
            if (!TextUtils.isEmpty(json)) {
                notifySabPaisaPayment(transactionResponsesModel);
            } else {
                Toast.makeText(this, "Something went wrong", Toast.LENGTH_SHORT).show();
            }

        } else {
            Toast.makeText(this, transactionResponsesModel.getSabpaisaMessage(), Toast.LENGTH_SHORT).show();
        }

    }


    /**
     * Short toast on this activity, used for server, JSON and queuing failures.
     */
    public void showToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Posts the gateway outcome together with the stored userId and transactionId;
     * handleNotifyResponse or onNotifyError hides the dialog it shows.
     */
    public void notifySabPaisaPayment(TransactionResponsesModel model) {
        progressDialog.show();
        try {

            String url = baseUrl + "/api/auth/sabpaisa_notify_api";
            StringRequest request = new StringRequest(
                    Request.Method.POST,
                    url,
                    this::handleNotifyResponse,
                    this::onNotifyError
            ) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<>();
                    params.put("user_id", userId);
                    // The amount sent here comes from the gateway model, not from the Dart
                    // argument stored in amount.
                    params.put("amount", model.getAmount());
                    // Set by startSabPaisaGateway before the gateway starts, so it matches the
                    // checksum request this payment belongs to.
                    params.put("transaction_id", transactionId);



                    params.put("amountType", model.getAmountType());
                    params.put("bankErrorCode", model.getBankErrorCode());
                    params.put("bankName", model.getBankName());
                    params.put("bankTxnId", model.getBankTxnId());
                    params.put("challanNumber", model.getChallanNumber());
                    params.put("clientCode", model.getClientCode());
                    params.put("clientTxnId", model.getClientTxnId());
                    params.put("paidAmount", model.getPaidAmount());
                    params.put("payerEmail", model.getPayerEmail());
                    params.put("payerMobile", model.getPayerMobile());
                    params.put("payerName", model.getPayerName());
                    params.put("paymentMode", model.getPaymentMode());
                    params.put("sabpaisaErrorCode", model.getSabpaisaErrorCode());
                    params.put("sabpaisaTxnId", model.getSabpaisaTxnId());
                    params.put("status", model.getStatus());
                    params.put("statusCode", model.getStatusCode());
                    params.put("transDate", model.getTransDate());


                    Log.e("transactionIdSubPaisa",transactionId);
                    Log.e("paramMap", params.toString());
                    return params;
                }
            };



            requestQueue.add(request);
        } catch (Exception e) {
            showToast("---" + e);
        }

    }

}
