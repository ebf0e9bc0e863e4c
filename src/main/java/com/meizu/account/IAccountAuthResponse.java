/*
 * Carries answers to account-service requests across processes as a Binder callback. A holder in
 * another process wraps the binder with Stub.asInterface and gets a Proxy. Each Proxy method
 * writes the interface token and its arguments into a Parcel and sends a two-way transaction. The
 * receiving Stub.onTransact checks the token, reads the same fields in the same order and calls
 * the matching method on its own implementation. A code the remote does not handle falls back to
 * the process-wide default implementation if one was set.
 */
package com.meizu.account;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder callback through which the game service app answers a request: a result, an error, or
 * an intent that the game should start.
 */
public interface IAccountAuthResponse extends IInterface
{
    void onResult(Bundle bundle) throws RemoteException;

    void onError(int code, String msg) throws RemoteException;

    void onStartIntent(Bundle bundle) throws RemoteException;

    /**
     * Subclasses implement the three callbacks. The constructor attaches this object under
     * DESCRIPTOR, so asInterface in the same process returns it directly.
     */
    abstract class Stub extends Binder implements IAccountAuthResponse
    {
        public static final String DESCRIPTOR = "com.meizu.account.IAccountAuthResponse";

        /**
         * Codes 1 to 3 are the wire contract: the Proxy sends them and onTransact switches on
         * them, so both ends must agree on each number.
         */
        public static final int TRANSACTION_onResult = 1;

        public static final int TRANSACTION_onError = 2;

        public static final int TRANSACTION_onStartIntent = 3;

        public static IAccountAuthResponse getDefaultImpl()
        {
            return Proxy.sDefaultImpl;
        }

        /**
         * The fallback can be set once only. A null argument returns false and leaves it unset.
         * Any call after a successful set throws IllegalStateException, whatever its argument.
         */
        public static boolean setDefaultImpl(IAccountAuthResponse defaultImpl)
        {
            if(Proxy.sDefaultImpl == null)
            {
                if(defaultImpl != null)
                {
                    Proxy.sDefaultImpl = defaultImpl;
                    return true;
                }
                return false;
            }
            throw new IllegalStateException("setDefaultImpl() called twice");
        }

        public Stub()
        {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Null in gives null out. In the same process queryLocalInterface finds the Stub itself,
         * so calls run directly without parcels; otherwise the binder is wrapped in a new Proxy.
         */
        public static IAccountAuthResponse asInterface(IBinder obj)
        {
            if(obj == null)
                return null;
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if((iin != null) && ((iin instanceof IAccountAuthResponse)))
                return (IAccountAuthResponse)iin;
            return new Proxy(obj);
        }

        public IBinder asBinder()
        {
            return this;
        }

        /**
         * Each callback case checks the token before reading arguments, then writes the
         * no-exception header that the Proxy's readException consumes. Unknown codes go to
         * Binder's own handling.
         */
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
            throws RemoteException
        {
            switch(code)
            {
            // Answers the framework's descriptor query without a token check.
            case INTERFACE_TRANSACTION:
                reply.writeString(DESCRIPTOR);
                return true;

            case TRANSACTION_onResult:
                data.enforceInterface(DESCRIPTOR);
                onResult(readBundle(data));
                reply.writeNoException();
                return true;

            case TRANSACTION_onError:
                data.enforceInterface(DESCRIPTOR);
                // The int is read before the string because Proxy.onError writes them in that
                // order; reading a Parcel out of order gives wrong values.
                int _code = data.readInt();
                onError(_code, data.readString());
                reply.writeNoException();
                return true;

            case TRANSACTION_onStartIntent:
                data.enforceInterface(DESCRIPTOR);
                onStartIntent(readBundle(data));
                reply.writeNoException();
                return true;
            }
            return super.onTransact(code, data, reply, flags);
        }

        /**
         * A flag of 0 means the caller passed a null Bundle.
         */
        private static Bundle readBundle(Parcel data)
        {
            // Any nonzero flag is read as a Bundle, matching sendBundle, which writes 1 before a
            // present Bundle.
            if(0 != data.readInt())
                return (Bundle)Bundle.CREATOR.createFromParcel(data);
            return null;
        }

        public static class Proxy
            implements IAccountAuthResponse
        {

            /**
             * Shared by every Proxy in the process; it is set through Stub.setDefaultImpl and used
             * only when transact returns false.
             */
            public static IAccountAuthResponse sDefaultImpl;
            public IBinder mRemote;

            public Proxy(IBinder remote)
            {
                mRemote = remote;
            }

            public IBinder asBinder()
            {
                return mRemote;
            }

            public String getInterfaceDescriptor()
            {
                return DESCRIPTOR;
            }

            public void onResult(Bundle param)
                throws RemoteException
            {
                // The default runs only when the transaction was not handled; with no default set,
                // an unhandled call ends here without effect.
                if(!sendBundle(TRANSACTION_onResult, param) && getDefaultImpl() != null)
                    getDefaultImpl().onResult(param);
            }

            public void onError(int code, String msg)
                throws RemoteException
            {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try
                {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(code);
                    _data.writeString(msg);
                    // A handled call goes on to readException, which rethrows an exception the
                    // remote side reported in the reply.
                    if(!mRemote.transact(TRANSACTION_onError, _data, _reply, 0) && getDefaultImpl() != null)
                    {
                        getDefaultImpl().onError(code, msg);
                        return;
                    }
                    _reply.readException();
                } finally
                {
                    // Both parcels go back to the pool here, also after the early return and when
                    // transact throws.
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public void onStartIntent(Bundle param)
                throws RemoteException
            {
                if(!sendBundle(TRANSACTION_onStartIntent, param) && getDefaultImpl() != null)
                    getDefaultImpl().onStartIntent(param);
            }

            /**
             * Returns false when the remote did not handle the code; no reply is read then.
             */
            private boolean sendBundle(int code, Bundle param)
                throws RemoteException
            {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try
                {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if(param != null)
                    {
                        _data.writeInt(1);
                        param.writeToParcel(_data, 0);
                    } else
                    {
                        _data.writeInt(0);
                    }
                    // Returns false whether or not a default exists; the calling method checks for
                    // the default itself.
                    if(!mRemote.transact(code, _data, _reply, 0))
                        return false;
                    _reply.readException();
                    return true;
                } finally
                {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }

    }

    /**
     * No-op implementation. Every method does nothing and asBinder returns null.
     */
    class Default
        implements IAccountAuthResponse
    {

        public IBinder asBinder()
        {
            return null;
        }

        public void onResult(Bundle param)
        {
        }

        public void onError(int code, String msg)
        {
        }

        public void onStartIntent(Bundle param)
        {
        }

    }

}
