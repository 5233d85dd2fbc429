// Stand-in for the Eben smart-class device manager AIDL interface (cn.eben.smartclass.aidl),
// a system service found only on that maker's tablets. Written from its caller
// (phone/api/ErenEbenPhone); only the members that code calls.
package cn.eben.smartclass.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IEbenManager extends IInterface {

    void disableSystemKey(int flags) throws RemoteException;

    String[] getAllowInstallPackages() throws RemoteException;

    void addAllowInstallPackage(String packageName) throws RemoteException;

    void removeAllowInstallPackage(String packageName) throws RemoteException;

    /**
     * Unlike a generated AIDL stub, onTransact is not overridden, so remote calls reach no method
     * here.
     */
    abstract class Stub extends Binder implements IEbenManager {
        private static final String DESCRIPTOR = "cn.eben.smartclass.aidl.IEbenManager";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Gives the manager behind a bound service. Only an in-process manager can be had here;
         * the device's remote service is absent, so a remote binder gives null and the caller
         * falls back to its default lock.
         */
        public static IEbenManager asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof IEbenManager) {
                return (IEbenManager) iin;
            }
            return null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
