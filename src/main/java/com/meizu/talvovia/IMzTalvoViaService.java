/*
 * Declares a six-method Binder interface in which each call carries an optional Bundle, and
 * onResume also passes a callback. asInterface gives callers the local Stub subclass when the
 * binder is in the same process, and otherwise a Proxy. The Proxy writes the interface token, a 1
 * or 0 presence flag, the Bundle and, for onResume, the callback binder, then transacts and blocks
 * for the reply. Stub.onTransact checks the token, reads the same fields in the same order and
 * calls the implementation. A process-wide default, settable once, receives a call when transact
 * returns false, and Default is a no-op implementation.
 */
package com.meizu.talvovia;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Every method throws RemoteException, so callers going through a Proxy must handle a failed
 * remote process or binder.
 */
public interface IMzTalvoViaService extends IInterface
{
    void hideTalvoVia(Bundle bundle) throws RemoteException;

    void init(Bundle bundle) throws RemoteException;

    void onPause(Bundle bundle) throws RemoteException;

    void onResume(Bundle bundle, IMzTalvoViaResponse response) throws RemoteException;

    void reBinder(Bundle bundle) throws RemoteException;

    void showTalvoVia(Bundle bundle) throws RemoteException;

    abstract class Stub extends Binder implements IMzTalvoViaService
    {
        /**
         * The Proxy writes this token first and onTransact rejects any Parcel whose token differs,
         * so both processes must use the same string.
         */
        public static final String DESCRIPTOR = "com.meizu.talvovia.IMzTalvoViaService";

        /**
         * Transaction codes are part of the wire contract. The Proxy sends these numbers and
         * onTransact switches on the same constants, so changing only one side routes calls to the
         * wrong method.
         */
        public static final int TRANSACTION_hideTalvoVia = 3;

        public static final int TRANSACTION_init = 1;

        public static final int TRANSACTION_onPause = 5;

        public static final int TRANSACTION_onResume = 4;

        public static final int TRANSACTION_reBinder = 6;

        public static final int TRANSACTION_showTalvoVia = 2;

        /**
         * Returns null until setDefaultImpl has stored a value.
         */
        public static IMzTalvoViaService getDefaultImpl()
        {
            return Proxy.sDefaultImpl;
        }

        /**
         * Accepts a default only once. The first non-null argument is stored and yields true. A
         * null argument before that yields false and stores nothing. Any call after a default is
         * stored throws. Example: set(null) returns false, set(a) returns true, then set(b)
         * throws.
         */
        public static boolean setDefaultImpl(IMzTalvoViaService defaultImpl)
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

        /**
         * attachInterface lets queryLocalInterface return this object for DESCRIPTOR, which is how
         * asInterface skips the Proxy within one process.
         */
        public Stub()
        {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * A null binder gives null. A same-process binder returns the implementation itself, so
         * calls skip parceling and receive the caller's own Bundle object. Any other binder gets a
         * new Proxy on each call.
         */
        public static IMzTalvoViaService asInterface(IBinder obj)
        {
            if(obj == null)
                return null;
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if((iin != null) && ((iin instanceof IMzTalvoViaService)))
                return (IMzTalvoViaService)iin;
            return new Proxy(obj);
        }

        public IBinder asBinder()
        {
            return this;
        }

        /**
         * Returns true when the code belongs to this interface. Unknown codes are passed to
         * Binder.onTransact.
         */
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
            throws RemoteException
        {
            switch(code)
            {
            // Answers the descriptor query, so a client can learn which interface this binder
            // implements.
            case INTERFACE_TRANSACTION:
                reply.writeString(DESCRIPTOR);
                return true;

            case TRANSACTION_init:
                // enforceInterface throws SecurityException when the caller's token does not match
                // DESCRIPTOR, before any argument is read.
                data.enforceInterface(DESCRIPTOR);
                Bundle _arg0;
                // A 0 flag means the caller passed null, and any other value means a Bundle
                // follows. The read order must match the Proxy's write order exactly, or later
                // fields are read from the wrong position.
                if(0 != data.readInt())
                    _arg0 = Bundle.CREATOR.createFromParcel(data);
                else
                    _arg0 = null;
                init(_arg0);
                // Marks the reply as exception-free so the Proxy's readException returns normally.
                reply.writeNoException();
                return true;

            case TRANSACTION_showTalvoVia:
                data.enforceInterface(DESCRIPTOR);
                Bundle _arg1;
                if(0 != data.readInt())
                    _arg1 = Bundle.CREATOR.createFromParcel(data);
                else
                    _arg1 = null;
                showTalvoVia(_arg1);
                reply.writeNoException();
                return true;

            case TRANSACTION_hideTalvoVia:
                data.enforceInterface(DESCRIPTOR);
                Bundle _arg2;
                if(0 != data.readInt())
                    _arg2 = Bundle.CREATOR.createFromParcel(data);
                else
                    _arg2 = null;
                hideTalvoVia(_arg2);
                reply.writeNoException();
                return true;

            case TRANSACTION_onResume:
                data.enforceInterface(DESCRIPTOR);
                Bundle _arg3;
                if(0 != data.readInt())
                    _arg3 = Bundle.CREATOR.createFromParcel(data);
                else
                    _arg3 = null;
                // The callback arrives as a binder written after the Bundle. It is wrapped back
                // into the response interface so the implementation can call the client.
                IMzTalvoViaResponse _arg4 = com.meizu.talvovia.IMzTalvoViaResponse.Stub.asInterface(data.readStrongBinder());
                onResume(_arg3, _arg4);
                reply.writeNoException();
                return true;

            case TRANSACTION_onPause:
                data.enforceInterface(DESCRIPTOR);
                Bundle _arg5;
                if(0 != data.readInt())
                    _arg5 = Bundle.CREATOR.createFromParcel(data);
                else
                    _arg5 = null;
                onPause(_arg5);
                reply.writeNoException();
                return true;

            case TRANSACTION_reBinder:
                data.enforceInterface(DESCRIPTOR);
                Bundle _arg6;
                if(0 != data.readInt())
                    _arg6 = Bundle.CREATOR.createFromParcel(data);
                else
                    _arg6 = null;
                reBinder(_arg6);
                reply.writeNoException();
                return true;
            }
            return super.onTransact(code, data, reply, flags);
        }

        /**
         * Client side of the interface. Each method packs its arguments into a Parcel and sends it
         * to mRemote with its transaction code and flags 0, so the caller blocks until the remote
         * side replies.
         */
        public static class Proxy
            implements IMzTalvoViaService
        {

            /**
             * Static and shared by every Proxy in the process; it is set only through
             * Stub.setDefaultImpl.
             */
            public static IMzTalvoViaService sDefaultImpl;
            /**
             * The remote binder that every transaction from this Proxy is sent through.
             */
            public IBinder mRemote;

            public IBinder asBinder()
            {
                return mRemote;
            }

            public String getInterfaceDescriptor()
            {
                return DESCRIPTOR;
            }

            public void hideTalvoVia(Bundle param)
                throws RemoteException
            {
                // Both Parcels come from a pool and are recycled in the finally block on every
                // path, including the fallback return and a thrown exception.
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
                    // transact returns false when the remote side does not handle the code. In
                    // that case a stored default implementation receives the same argument
                    // instead.
                    if(!mRemote.transact(TRANSACTION_hideTalvoVia, _data, _reply, 0) && getDefaultImpl() != null)
                    {
                        getDefaultImpl().hideTalvoVia(param);
                        return;
                    }
                    // Rethrows any exception the remote side recorded in the reply; after
                    // writeNoException it returns without effect.
                    _reply.readException();
                } finally
                {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public void init(Bundle param)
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
                    // Marshals exactly like hideTalvoVia; only the transaction code differs, so
                    // the remote side dispatches to init.
                    if(!mRemote.transact(TRANSACTION_init, _data, _reply, 0) && getDefaultImpl() != null)
                    {
                        getDefaultImpl().init(param);
                        return;
                    }
                    _reply.readException();
                } finally
                {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public void onPause(Bundle param)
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
                    if(!mRemote.transact(TRANSACTION_onPause, _data, _reply, 0) && getDefaultImpl() != null)
                    {
                        getDefaultImpl().onPause(param);
                        return;
                    }
                    _reply.readException();
                } finally
                {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public void onResume(Bundle param, IMzTalvoViaResponse callback)
                throws RemoteException
            {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try
                {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // The presence flag goes before the Bundle so onTransact can turn a null
                    // argument back into null.
                    if(param != null)
                    {
                        _data.writeInt(1);
                        param.writeToParcel(_data, 0);
                    } else
                    {
                        _data.writeInt(0);
                    }
                    // A null callback is written as a null binder; otherwise its binder is sent so
                    // the service can call back across processes.
                    _data.writeStrongBinder(callback == null ? null : callback.asBinder());
                    if(!mRemote.transact(TRANSACTION_onResume, _data, _reply, 0) && getDefaultImpl() != null)
                    {
                        // The fallback receives the original callback object itself rather than a
                        // binder.
                        getDefaultImpl().onResume(param, callback);
                        return;
                    }
                    _reply.readException();
                } finally
                {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public void reBinder(Bundle param)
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
                    // Same fallback rule as the other methods: a default is used only when
                    // transact reports the code unhandled.
                    if(!mRemote.transact(TRANSACTION_reBinder, _data, _reply, 0) && getDefaultImpl() != null)
                    {
                        getDefaultImpl().reBinder(param);
                        return;
                    }
                    _reply.readException();
                } finally
                {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public void showTalvoVia(Bundle param)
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
                    if(!mRemote.transact(TRANSACTION_showTalvoVia, _data, _reply, 0) && getDefaultImpl() != null)
                    {
                        getDefaultImpl().showTalvoVia(param);
                        return;
                    }
                    _reply.readException();
                } finally
                {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Wraps the given binder without checking it; asInterface is the usual way to obtain a
             * Proxy.
             */
            public Proxy(IBinder remote)
            {
                mRemote = remote;
            }
        }

    }

    /**
     * Every call does nothing and asBinder returns null. Installing it through setDefaultImpl
     * makes unhandled transactions do nothing instead of reading an empty reply.
     */
    class Default
        implements IMzTalvoViaService
    {

        public IBinder asBinder()
        {
            return null;
        }

        public void hideTalvoVia(Bundle param)
        {
        }

        public void init(Bundle param)
        {
        }

        public void onPause(Bundle param)
        {
        }

        public void onResume(Bundle param, IMzTalvoViaResponse callback)
        {
        }

        public void reBinder(Bundle param)
        {
        }

        public void showTalvoVia(Bundle param)
        {
        }

    }

}
