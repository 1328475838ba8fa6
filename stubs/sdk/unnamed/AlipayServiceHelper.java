// Stand-in for the Alipay SDK's binding to the Alipay app's pay service: the connection sets `service`
// (when the bound binder carries an AlipayService) and wakes the task waiting on `lock`.
package unnamed;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;

public class AlipayServiceHelper {
    public final Context context;
    public final Object lock = new Object();
    public volatile boolean paying;
    public volatile AlipayService service;
    public final AlipayService.Callback callback;

    public final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            synchronized (lock) {
                IInterface local = binder == null ? null : binder.queryLocalInterface(AlipayService.DESCRIPTOR);
                service = local instanceof AlipayService ? (AlipayService) local : null;
                lock.notifyAll();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            service = null;
        }
    };

    public AlipayServiceHelper(final Context context) {
        this.context = context;
        this.callback = new AlipayService.Callback() {
            @Override
            public void startActivity(String packageName, String className, int flags, Bundle extras) {
                Intent intent = new Intent(Intent.ACTION_MAIN).setClassName(packageName, className).addFlags(flags);
                if (extras != null) intent.putExtras(extras);
                context.startActivity(intent);
            }
        };
    }
}
