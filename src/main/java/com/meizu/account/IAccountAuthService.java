/*
 * Defines the account service's seven requests as Binder transactions that share one parcel
 * layout. A client wraps the service binder with Stub.asInterface and calls the Proxy. The Proxy's
 * private call method writes the token, a presence flag, the request Bundle and the response
 * binder, then sends a two-way transaction. The service's Stub.onTransact reads them back in that
 * order and dispatches on the code. The reply parcel carries only the no-exception header, so any
 * answer has to go through the IAccountAuthResponse binder passed with the request.
 */
package com.meizu.account;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface of the game service app's account service. Every call is two-way (flags 0) and
 * carries a request Bundle and the binder that gets the answer (null when no answer is wanted).
 */
public interface IAccountAuthService extends IInterface
{
    void init(Bundle bundle, IAccountAuthResponse response) throws RemoteException;

    void requestLogin(Bundle bundle, IAccountAuthResponse response) throws RemoteException;

    void requestPay(Bundle bundle, IAccountAuthResponse response) throws RemoteException;

    void requestExit(Bundle bundle, IAccountAuthResponse response) throws RemoteException;

    void requestAuthenticateID(Bundle bundle, IAccountAuthResponse response) throws RemoteException;

    void requestLogout(Bundle bundle, IAccountAuthResponse response) throws RemoteException;

    void onEventTrack(Bundle bundle, IAccountAuthResponse response) throws RemoteException;

    /**
     * Implementations override the seven methods. The constructor attaches this object under
     * DESCRIPTOR, so asInterface in the same process returns it with no parceling.
     */
    abstract class Stub extends Binder implements IAccountAuthService
    {
        /**
         * The Proxy writes this string as the interface token and enforceInterface checks it, so
         * both sides must use the same string or the call is rejected.
         */
        public static final String DESCRIPTOR = "com.meizu.account.IAccountAuthService";

        /**
         * Transaction codes are part of the wire contract: the Proxy sends these numbers and
         * onTransact switches on them.
         */
        public static final int TRANSACTION_init = 1;

        public static final int TRANSACTION_requestLogin = 2;

        public static final int TRANSACTION_requestPay = 3;

        public static final int TRANSACTION_requestExit = 4;

        public static final int TRANSACTION_requestAuthenticateID = 5;

        public static final int TRANSACTION_requestLogout = 6;

        /**
         * Must stay the highest code: onTransact's range check treats any code above it as
         * unknown.
         */
        public static final int TRANSACTION_onEventTrack = 7;

        public static IAccountAuthService getDefaultImpl()
        {
            return Proxy.sDefaultImpl;
        }

        /**
         * Sets the fallback once. A null argument returns false and leaves it unset. Any call
         * after a successful set throws IllegalStateException.
         */
        public static boolean setDefaultImpl(IAccountAuthService defaultImpl)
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
         * Null gives null. A local Stub is returned as it is; a remote binder is wrapped in a new
         * Proxy.
         */
        public static IAccountAuthService asInterface(IBinder obj)
        {
            if(obj == null)
                return null;
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if((iin != null) && ((iin instanceof IAccountAuthService)))
                return (IAccountAuthService)iin;
            return new Proxy(obj);
        }

        public IBinder asBinder()
        {
            return this;
        }

        /**
         * Every call reads the interface token, an int presence flag, the Bundle if the flag is
         * set, and the response binder last.
         */
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
            throws RemoteException
        {
            // The descriptor query is answered before the range check, because
            // INTERFACE_TRANSACTION lies outside 1 to 7.
            if(code == INTERFACE_TRANSACTION)
            {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            // Codes outside 1 to 7 go to Binder's handling before any token check or read. For
            // example, code 8 is not handled here.
            if(code < TRANSACTION_init || code > TRANSACTION_onEventTrack)
                return super.onTransact(code, data, reply, flags);
            data.enforceInterface(DESCRIPTOR);
            Bundle _arg0;
            // A zero flag means the caller passed a null Bundle; any other value means a Bundle
            // follows.
            if(0 != data.readInt())
                _arg0 = (Bundle)Bundle.CREATOR.createFromParcel(data);
            else
                _arg0 = null;
            // Read after the Bundle because call writes it last. A null binder gives a null
            // response, so an implementation can receive null.
            IAccountAuthResponse _arg1 = IAccountAuthResponse.Stub.asInterface(data.readStrongBinder());
            // Arguments are read once before dispatch because all seven codes carry the same
            // layout; a code with other arguments would need its own reads.
            switch(code)
            {
            case TRANSACTION_init:
                init(_arg0, _arg1);
                break;

            case TRANSACTION_requestLogin:
                requestLogin(_arg0, _arg1);
                break;

            case TRANSACTION_requestPay:
                requestPay(_arg0, _arg1);
                break;

            case TRANSACTION_requestExit:
                requestExit(_arg0, _arg1);
                break;

            case TRANSACTION_requestAuthenticateID:
                requestAuthenticateID(_arg0, _arg1);
                break;

            case TRANSACTION_requestLogout:
                requestLogout(_arg0, _arg1);
                break;

            case TRANSACTION_onEventTrack:
                onEventTrack(_arg0, _arg1);
                break;

            }
            // Written only after the dispatched method returns normally.
            reply.writeNoException();
            return true;
        }

        public static class Proxy
            implements IAccountAuthService
        {

            /**
             * Shared by every Proxy in the process; it is consulted only when transact returns
             * false.
             */
            public static IAccountAuthService sDefaultImpl;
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

            /**
             * Returns false only when the remote did not handle the code and a default
             * implementation is set; the caller then runs the call on that default.
             */
            private boolean call(int code, Bundle param, IAccountAuthResponse response)
                throws RemoteException
            {
                // A null response goes out as a null binder, and onTransact turns that back into a
                // null IAccountAuthResponse.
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
                    _data.writeStrongBinder(response == null ? null : response.asBinder());
                    // When transact returns false and no default is set, the code goes on to
                    // readException and returns true, so the caller runs no fallback.
                    if(!mRemote.transact(code, _data, _reply, 0) && getDefaultImpl() != null)
                        return false;
                    _reply.readException();
                    return true;
                } finally
                {
                    // Recycled in finally so the parcels go back to the pool on every path,
                    // including exceptions.
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public void init(Bundle param, IAccountAuthResponse response)
                throws RemoteException
            {
                // getDefaultImpl is not null here, because call returns false only after checking
                // that a default is set.
                if(!call(TRANSACTION_init, param, response))
                    getDefaultImpl().init(param, response);
            }

            public void requestLogin(Bundle param, IAccountAuthResponse response)
                throws RemoteException
            {
                if(!call(TRANSACTION_requestLogin, param, response))
                    getDefaultImpl().requestLogin(param, response);
            }

            public void requestPay(Bundle param, IAccountAuthResponse response)
                throws RemoteException
            {
                if(!call(TRANSACTION_requestPay, param, response))
                    getDefaultImpl().requestPay(param, response);
            }

            public void requestExit(Bundle param, IAccountAuthResponse response)
                throws RemoteException
            {
                if(!call(TRANSACTION_requestExit, param, response))
                    getDefaultImpl().requestExit(param, response);
            }

            public void requestAuthenticateID(Bundle param, IAccountAuthResponse response)
                throws RemoteException
            {
                if(!call(TRANSACTION_requestAuthenticateID, param, response))
                    getDefaultImpl().requestAuthenticateID(param, response);
            }

            public void requestLogout(Bundle param, IAccountAuthResponse response)
                throws RemoteException
            {
                if(!call(TRANSACTION_requestLogout, param, response))
                    getDefaultImpl().requestLogout(param, response);
            }

            public void onEventTrack(Bundle param, IAccountAuthResponse response)
                throws RemoteException
            {
                if(!call(TRANSACTION_onEventTrack, param, response))
                    getDefaultImpl().onEventTrack(param, response);
            }

        }

    }

    /**
     * No-op implementation. Every method does nothing and asBinder returns null.
     */
    class Default
        implements IAccountAuthService
    {

        public IBinder asBinder()
        {
            return null;
        }

        public void init(Bundle param, IAccountAuthResponse response)
        {
        }

        public void requestLogin(Bundle param, IAccountAuthResponse response)
        {
        }

        public void requestPay(Bundle param, IAccountAuthResponse response)
        {
        }

        public void requestExit(Bundle param, IAccountAuthResponse response)
        {
        }

        public void requestAuthenticateID(Bundle param, IAccountAuthResponse response)
        {
        }

        public void requestLogout(Bundle param, IAccountAuthResponse response)
        {
        }

        public void onEventTrack(Bundle param, IAccountAuthResponse response)
        {
        }

    }

}
