/*
 * Runs TapTap in-app purchases and reports outcomes to the game through SDKClass.onPayResult.
 * doPay checks the payment limit, looks up the product and opens the billing flow with an account
 * id packing server, role and order ids; handlePurchase later splits that id apart, queries the
 * price and sends the data to verifyPurchaseWithServer. Only a SUCCESS body from the verification
 * server leads to finishPurchase, which closes the purchase, reports the amount to compliance and
 * signals success. Failed verifications retry every five seconds, counted by retryAttempt, which
 * all purchases share and doPay resets. init must run before doPay.
 */
package com.weltebex.sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.weltebex.GameConstants;
import com.weltebex.sdk.param.PayCallbackParam;
import com.weltebex.sdk.param.PayExtra;
import com.weltebex.sdk.param.PayParam;
import com.google.gson.Gson;
import com.taptap.payment.iap.api.BillingFlowParams;
import com.taptap.payment.iap.api.FinishPurchaseParams;
import com.taptap.payment.iap.api.ITapIAP;
import com.taptap.payment.iap.api.QueryProductDetailsParams;
import com.taptap.payment.iap.api.TapTapIAP;
import com.taptap.payment.iap.api.bean.ProductDetails;
import com.taptap.payment.iap.api.bean.Purchase;
import com.taptap.payment.protocol.bean.TapPaymentResponseCode;
import com.taptap.sdk.compliance.TapTapCompliance;
import com.taptap.sdk.compliance.bean.CheckPaymentResult;
import com.taptap.sdk.kit.internal.callback.TapTapCallback;
import com.taptap.sdk.kit.internal.exception.TapTapException;

import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

import kotlinx.serialization.json.JsonElement;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class TapTapPayManager {
    private static final String TAG = "TapTapPayManager";

    /**
     * Used by every IAP step; set by init and nulled by destroy.
     */
    private TapTapIAP tapTapIAP;
    private Activity activity;

    /**
     * Read once per instance from the game.payUrl system property, falling back to a built-in
     * default.
     */
    private String payUrl = System.getProperty("game.payUrl", "https://api.example/pay/callback");
    /**
     * Counts verification retries; shared by all purchases and reset only by doPay and destroy, so
     * purchases replayed from init start from whatever value it holds.
     */
    private int retryAttempt = 0;

    /**
     * 初始化 IAP 服务
     */
    public void init(Activity activity) {
        this.activity = activity;
        this.tapTapIAP = TapTapIAP.newBuilder().build();
        if (tapTapIAP != null) {
            // Each purchase the IAP service reports as unfinished goes through handlePurchase
            // again, rebuilding its order data from the account id it carries; a null list is
            // ignored.
            tapTapIAP.queryUnfinishedPurchaseAsync((result, purchases) -> {
                if (purchases != null) {
                    for (Purchase purchase : purchases) {
                        handlePurchase(purchase);
                    }
                }
            });
        }
        Log.d(TAG, "TapTap IAP initialized");
    }

    /**
     * 执行支付
     */
    public void doPay(String orderJson) {
        // activity is set only by init, so this rejects calls before init and after destroy.
        if (activity == null) {
            Log.e(TAG, "TapTapPayManager not initialized");
            return;
        }

        PayParam payParam = new Gson().fromJson(orderJson, PayParam.class);

        // accountId = {serverId}:{roleId}:{tid}
        // 如需附加自定义数据，则 accountId = {serverId}:{roleId}:{tid}:{aId}:{acId}:{refId}
        String accountId = payParam.serverId + ":" + payParam.roleId + ":" + payParam.tid;
        // Extra fields are appended only when extraData is non-empty, e.g. serverId 1, roleId 2,
        // tid 3 and extras 4, 5, 6 give "1:2:3:4:5:6"; handlePurchase splits on colons, so no
        // value may contain one.
        if (payParam.extraData != null && !payParam.extraData.isEmpty()) {
            PayExtra extra = new Gson().fromJson(payParam.extraData, PayExtra.class);
            accountId += (":" + extra.aId + ":" + extra.acId + ":" + extra.refId);
        }
        // Each new order starts the verification retry budget from zero.
        retryAttempt = 0;
        final String finalAccountId = accountId;

        // price must parse as a whole number and is scaled by 100 for the limit check, e.g. "6"
        // becomes 600; a decimal such as "6.5" makes parseInt throw.
        TapTapCompliance.checkPaymentLimit(activity, (Integer.parseInt(payParam.price) * 100), new TapTapCallback<CheckPaymentResult>() {
            @Override
            public void onSuccess(CheckPaymentResult data) {
                // Only a passing status continues to the product lookup; a refused one reports
                // PayCode_COMPLIANCE_LIMIT.
                if (data.getStatus()) {
                    Log.d(TAG, "合规检查通过，继续支付流程");
                    queryProductAndPay(payParam, finalAccountId);
                } else {
                    Log.e(TAG, "合规支付限制: " + data.getDescription());
                    payFail(GameConstants.PayCode_COMPLIANCE_LIMIT);
                }
            }

            @Override
            public void onCancel() {
                // Cancel and failure of the check only log; no pay result is sent to the game on
                // these paths.
                Log.d(TAG, "合规检查取消");
            }

            @Override
            public void onFail(TapTapException exception) {
                Log.e(TAG, "合规支付限制: " + exception.getMessage());
            }
        });
    }

    private void queryProductAndPay(PayParam payParam, String obfuscatedAccountId) {
        List<QueryProductDetailsParams.Product> productList = new ArrayList<>();
        productList.add(
                QueryProductDetailsParams.Product.newBuilder()
                        .setProductId(payParam.productId)
                        .setProductType(ITapIAP.ProductType.INAPP)
                        .build());

        QueryProductDetailsParams params = QueryProductDetailsParams.newBuilder()
                .setProductList(productList)
                .build();

        tapTapIAP.queryProductDetailsAsync(params, (result, data, err) -> {
            // Only the first returned detail is used; a null or empty answer reports error code 0.
            if (data != null && !data.isEmpty()) {
                ProductDetails productDetails = data.get(0);
                payProduct(productDetails, obfuscatedAccountId);
            } else {
                payFail(0);
            }
        });
    }

    private void payProduct(ProductDetails productDetails, String obfuscatedAccountId) {
        BillingFlowParams.ProductDetailsParams productDetailsParams = BillingFlowParams.ProductDetailsParams.newBuilder()
                .setProductDetails(productDetails)
                .build();

        // The account id travels with the purchase, which is how handlePurchase, including for
        // replays from init, recovers the server, role and order ids.
        BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                .setProductDetailsParams(productDetailsParams)
                .setObfuscatedAccountId(obfuscatedAccountId)
                .build();

        tapTapIAP.launchBillingFlow(activity, flowParams, (res, purchase) -> {
            // OK with a null purchase counts as a failure; a user cancel reports 0 and every other
            // code reports its numeric value.
            if (res.getResponseCode() == TapPaymentResponseCode.OK && purchase != null) {
                handlePurchase(purchase);
            } else if (res.getResponseCode() == TapPaymentResponseCode.USER_CANCELED) {
                payFail(0);
            } else {
                payFail(res.getResponseCode().getValue());
            }
        });
    }

    private void handlePurchase(Purchase purchase) {
        // accountId 格式: {serverId}:{roleId}:{tid}[:{aId}:{acId}:{refId}]
        String accountId = purchase.getObfuscatedAccountId();
        // Without an account id the order cannot be attributed, so the game gets
        // PayCode_INVALID_PARAM and finishPurchase is not reached.
        if (accountId == null || accountId.isEmpty()) {
            Log.w(TAG, "accountId 为空，直接完成购买");
            payFail(GameConstants.PayCode_INVALID_PARAM);
            return;
        }

        // split drops trailing empty fields, so "1:2:" yields two parts and is rejected, while
        // "1:2:3" passes.
        String[] parts = accountId.split(":");
        if (parts.length < 3) {
            Log.w(TAG, "accountId 格式错误: " + accountId);
            payFail(GameConstants.PayCode_INVALID_PARAM);
            return;
        }
        String serverId = parts[0];
        String roleId = parts[1];
        // The third field must be an integer string or parseInt throws here.
        int tid = Integer.parseInt(parts[2]);

        String productId = purchase.getProductId();

        PayCallbackParam callbackParam = new PayCallbackParam();
        callbackParam.serverId = serverId;
        callbackParam.roleId = roleId;
        callbackParam.productId = productId;
        callbackParam.tid = tid;
        callbackParam.purchaseToken = purchase.getPurchaseToken();
        callbackParam.orderId = purchase.getOrderId();

        // 提取自定义数据字段
        if (parts.length == 6) {
            PayExtra extra = new PayExtra();
            extra.aId = Integer.parseInt(parts[3]);
            extra.acId = Integer.parseInt(parts[4]);
            extra.refId = Integer.parseInt(parts[5]);
            callbackParam.extra = SDKClass.toJson(extra);
        }

        // 查询商品详情数据
        QueryProductDetailsParams params = QueryProductDetailsParams.newBuilder()
                .setProductList(ListHelper.singletonList(
                        QueryProductDetailsParams.Product.newBuilder()
                                .setProductId(productId)
                                .setProductType(ITapIAP.ProductType.INAPP)
                                .build()))
                .build();
        // The product is looked up again to read currency and price for the callback data; a
        // failed lookup reports the response code and skips verification.
        tapTapIAP.queryProductDetailsAsync(params, (result, data, err) -> {
            if (result.getResponseCode() == TapPaymentResponseCode.OK && data != null && !data.isEmpty()) {
                ProductDetails productDetails = data.get(0);
                if (productDetails.getOneTimePurchaseOfferDetails() != null) {
                    callbackParam.currency = productDetails.getOneTimePurchaseOfferDetails().getPriceCurrencyCode();
                    // Prices come in micros, so 6000000 becomes 6.0; without one-time offer
                    // details currency and price keep the values PayCallbackParam starts with, and
                    // verification still proceeds.
                    callbackParam.price = productDetails.getOneTimePurchaseOfferDetails().getPriceAmountMicros() / 1000000.0;
                }

                // 服务器支付校验
                verifyPurchaseWithServer(purchase, callbackParam);
            } else {
                Log.e(TAG, "商品查找失败: " + result.getDebugMessage());
                payFail(result.getResponseCode().getValue());
            }
        });

    }

    private void verifyPurchaseWithServer(Purchase purchase, PayCallbackParam param) {
        // Package name and channel are filled in at send time; each retry writes the same values
        // again.
        param.packageName = activity.getPackageName();
        param.channel = GameConstants.Channel;

        String paramCallback = SDKClass.toJson(param);

        Log.i(TAG, "发送支付校验: " + payUrl + " " + paramCallback);

        // 创建 HTTP 请求对象
        OkHttpClient client = new OkHttpClient();

        // 创建请求体
        RequestBody body = RequestBody.create(
                MediaType.parse("application/json"),
                paramCallback
        );

        String secret = "YOUR_SIGN_SECRET";
        // X-Sign is the lowercase hex MD5 of the exact JSON body followed by the secret, so the
        // receiver has to hash the raw body it gets before parsing it.
        String sign = md5(paramCallback + secret);

        // 创建请求，附带签名头
        Request request = new Request.Builder()
                .url(payUrl)
                .post(body)
                .addHeader("X-Sign", sign)
                .build();

        // 执行请求（异步）
        client.newCall(request).enqueue(new Callback() {
            // OkHttp runs these callbacks on its own worker thread, so payFail and finishPurchase
            // are called off the main thread.
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e(TAG, "支付校验网络请求失败: " + e.getMessage());
                // Every failed attempt reports a failure to the game before the retry is
                // scheduled, so one purchase can produce several failure results followed by a
                // success.
                payFail(GameConstants.PayCode_SERVER_VERIFY_ERROR);
                retryVerifyPurchaseWithServer(purchase, param);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful()) {
                    // Only a successful status whose body is exactly SUCCESS finishes the
                    // purchase; any other body, even SUCCESS with surrounding whitespace, counts
                    // as a failure.
                    String responseText = response.body().string();
                    Log.i(TAG, "支付校验响应: " + responseText);
                    if ("SUCCESS".equals(responseText)) {
                        finishPurchase(purchase, param);
                        return;
                    }
                }

                Log.e(TAG, "服务器校验失败");
                payFail(GameConstants.PayCode_SERVER_VERIFY_ERROR);
                retryVerifyPurchaseWithServer(purchase, param);
            }
        });
    }

    private void finishPurchase(Purchase purchase, PayCallbackParam param) {
        FinishPurchaseParams params =
                FinishPurchaseParams.newBuilder()
                        .setId(purchase.getOrderId())
                        .setPurchaseToken(purchase.getPurchaseToken())
                        .build();
        // The purchase is finished only after the server accepted it; a finish error reports its
        // code and is not retried.
        tapTapIAP.finishPurchaseAsync(params, (result, data) -> {
            if (result.getResponseCode() == TapPaymentResponseCode.OK) {
                Log.d(TAG, "submitPayment:" + param.price);
                // Math.round keeps cents exact where the double product is slightly low, e.g. 0.29
                // * 100 is 28.999999999999996, which a plain cast would cut to 28.
                submitPayment((int) Math.round(param.price * 100));
                // Success is sent without waiting for submitPayment, whose outcome is only logged.
                paySuccess();
            } else {
                payFail(result.getResponseCode().getValue());
            }
        });
    }

    private void submitPayment(int amount) {
        TapTapCompliance.submitPayment(amount, new TapTapCallback<JsonElement>() {
            @Override
            public void onSuccess(JsonElement data) {
                Log.d(TAG, "submitPayment success: " + data.toString());
            }

            @Override
            public void onCancel() {

            }

            @Override
            public void onFail(TapTapException exception) {
                Log.e(TAG, "submitPayment failed: " + exception.getMessage());
            }
        });
    }

    private void paySuccess() {
        // Success always carries error code 0.
        SDKClass.onPayResult(GameConstants.Code_Suss, 0);
    }

    private void payFail(int errCode) {
        SDKClass.onPayResult(GameConstants.Code_Fail, errCode);
    }


    /**
     * MD5
     *
     * @param input 要计算摘要的字符串
     * @return 小写十六进制摘要，算法不可用时返回空串
     */
    private static String md5(String input) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            // getBytes uses the platform default charset; %02x formats each byte as unsigned,
            // giving 32 hex characters.
            byte[] digest = md.digest(input.getBytes());

            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            return "";
        }
    }

    private void retryVerifyPurchaseWithServer(Purchase purchase, PayCallbackParam param) {
        // The counter increments before the check, so five retries run, 5 seconds apart, and the
        // sixth failure stops retrying.
        retryAttempt++;
        if (retryAttempt > 5) {
            Log.e(TAG, "支付校验重试超过上限");
            return;
        }
        Log.i(TAG, "服务器支付校验失败，5秒后重试 (第" + retryAttempt + "次)");
        // The delayed retry runs on the main thread and resends the same param object.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                verifyPurchaseWithServer(purchase, param);
            }
        }, 5000);
    }

    public void destroy() {
        // With activity null, doPay rejects new orders until init runs again.
        tapTapIAP = null;
        activity = null;
        retryAttempt = 0;
    }
}
