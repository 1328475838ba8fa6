// Stand-in for the Alipay app's payment service interface (IAlixPay), which AlipayPaymentTask binds.
package unnamed;

import android.os.Bundle;
import android.os.IInterface;
import android.os.RemoteException;

public interface AlipayService extends IInterface {
    String DESCRIPTOR = "com.alipay.android.app.IAlixPay";

    /** The app side of the service's callback: opens the pay screen the service names. */
    interface Callback {
        void startActivity(String packageName, String className, int flags, Bundle extras);
    }

    void registerCallback(Callback callback) throws RemoteException;

    String pay(String orderInfo) throws RemoteException;

    void unregisterCallback(Callback callback) throws RemoteException;
}
