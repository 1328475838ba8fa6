/*
 * As a Runnable, sends an order string to the Alipay app's payment service and posts the outcome
 * to PayActivity's handler as message 1. It first reads the installed Alipay package's first
 * signing certificate and compares the hash code of its RSA modulus with a fixed constant; a
 * mismatch yields a status-4001 result without contacting the service. Otherwise it sets
 * helper.paying, binds the service if none is held, and waits up to three seconds on helper.lock
 * for helper.service. It then calls pay between registering and unregistering the callback, and
 * finally unbinds and clears paying.
 */
package edu;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Message;

import java.io.ByteArrayInputStream;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPublicKey;
import java.util.List;

import unnamed.AlipayServiceHelper;

public class AlipayPaymentTask implements Runnable {

    public final PayActivity activity;
    public final String orderInfo;

    public AlipayPaymentTask(PayActivity activity, String orderInfo) {
        this.activity = activity;
        this.orderInfo = orderInfo;
    }

    @Override
    public void run() {
        AlipayServiceHelper helper = new AlipayServiceHelper(this.activity);
        String order = this.orderInfo;
        PackageManager pm = helper.context.getPackageManager();
        // Stays 0 when Alipay is not installed or its certificate cannot be parsed, so the check
        // below fails and the 4001 result is posted.
        int targetHash = 0;
        // 64 = GET_SIGNATURES
        List<PackageInfo> installedPackages = pm.getInstalledPackages(64);
        for (PackageInfo pi : installedPackages) {
            if (pi.packageName.equals("com.eg.android.AlipayGphone")) {
                // Only the first signature of the package is examined.
                byte[] signBytes = pi.signatures[0].toByteArray();
                try {
                    CertificateFactory cf = CertificateFactory.getInstance("X.509");
                    X509Certificate cert = (X509Certificate) cf.generateCertificate(new ByteArrayInputStream(signBytes));
                    targetHash = ((RSAPublicKey) cert.getPublicKey()).getModulus().hashCode();
                } catch (Exception unused) {
                }
            }
        }

        String result;
        if (targetHash != -1717902849) {
            result = "resultStatus={4001};memo={参数错误};result={}";
        } else if (helper.paying) {
            result = "";
        } else {
            String finalOrderInfo = order;
            // bizcontext is appended only when absent. The quoted form is chosen when the order
            // already contains double quotes, so an order like a="1" gets &bizcontext="{...}" in
            // the same quoting style.
            if (!order.contains("bizcontext=")) {
                boolean hasQuote = order.contains("\"");
                StringBuilder sb = new StringBuilder(order);
                sb.append(hasQuote ? "&bizcontext=\"{\"appkey\":\"YOUR_ALIPAY_APP_KEY\"}\"" : "&bizcontext={\"appkey\":\"YOUR_ALIPAY_APP_KEY\"}");
                finalOrderInfo = sb.toString();
            }
            
            result = "";
            helper.paying = true;
            // Binding starts only when no service is held; the wait below then depends on
            // helper.service becoming non-null.
            if (helper.service == null) {
                Intent intent = new Intent();
                intent.setClassName("com.eg.android.AlipayGphone", "com.alipay.android.app.MspService");
                intent.setAction("com.eg.android.AlipayGphone.IAlixPay");
                Context appContext = helper.context.getApplicationContext();
                appContext.bindService(intent, helper.connection, Context.BIND_AUTO_CREATE);
            }

            try {
                synchronized (helper.lock) {
                    if (helper.service == null) {
                        // Waits at most 3000 ms. If the service is still null afterwards, pay is
                        // never called and the result stays empty.
                        helper.lock.wait(3000L);
                    }
                }
                
                if (helper.service != null) {
                    // The callback is registered only for the duration of the pay call.
                    helper.service.registerCallback(helper.callback);
                    result = helper.service.pay(finalOrderInfo);
                    helper.service.unregisterCallback(helper.callback);
                    helper.service = null;
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Unbinding sits in finally so the connection is released on every path; if
                // unbinding throws, the service reference is cleared instead.
                try {
                    helper.context.unbindService(helper.connection);
                } catch (Exception e) {
                    helper.service = null;
                }
                helper.paying = false;
            }
        }

        // Posted on every path, including the rejection and in-progress cases, so the activity
        // always receives a result string, possibly empty.
        Message msg = new Message();
        msg.what = 1;
        msg.obj = result;
        activity.handler.sendMessage(msg);
    }
}
