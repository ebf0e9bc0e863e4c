/*
 * Defines a two-method Binder contract through which one process reports back to another: one call
 * carries an optional Bundle, and the other is a bare request to take a snapshot. Callers reach it
 * through Stub.asInterface, which returns a local object or a marshalling Proxy. Stub.onTransact
 * unpacks each request and invokes the subclass. A fallback implementation can be installed once
 * per process and runs only when transact reports a code as unhandled.
 */
package com.meizu.talvovia;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IMzTalvoViaResponse extends IInterface {
   void onStartIntent(Bundle bundle) throws RemoteException;

   void onTakeSnapshot() throws RemoteException;

   public abstract static class Stub extends Binder implements IMzTalvoViaResponse {
      public static final String DESCRIPTOR = "com.meizu.talvovia.IMzTalvoViaResponse";
      public static final int TRANSACTION_onStartIntent = 1;
      /**
       * Must agree with the value the remote side uses; a different number there would reach
       * onStartIntent or Binder's default handling instead.
       */
      public static final int TRANSACTION_onTakeSnapshot = 2;

      public Stub() {
         this.attachInterface(this, DESCRIPTOR);
      }

      public static IMzTalvoViaResponse asInterface(IBinder binder) {
         if (binder == null) {
            return null;
         } else {
            IInterface localInterface = binder.queryLocalInterface(DESCRIPTOR);
            return localInterface != null && localInterface instanceof IMzTalvoViaResponse ? (IMzTalvoViaResponse)localInterface : new IMzTalvoViaResponse.Stub.Proxy(binder);
         }
      }

      public static IMzTalvoViaResponse getDefaultImpl() {
         return IMzTalvoViaResponse.Stub.Proxy.sDefaultImpl;
      }

      /**
       * Set-once: null is refused with false, the first non-null value is kept, and a later call
       * throws.
       */
      public static boolean setDefaultImpl(IMzTalvoViaResponse impl) {
         if (IMzTalvoViaResponse.Stub.Proxy.sDefaultImpl == null) {
            if (impl != null) {
               IMzTalvoViaResponse.Stub.Proxy.sDefaultImpl = impl;
               return true;
            }
         } else {
            throw new IllegalStateException("setDefaultImpl() called twice");
         }

         return false;
      }

      public IBinder asBinder() {
         return this;
      }

      /**
       * Code 1 reads a presence flag and then, only if that flag is non-zero, a Bundle. Code 2
       * reads nothing after the token. Both codes check the token with enforceInterface first and
       * finish with writeNoException.
       */
      public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
         if (code != TRANSACTION_onStartIntent) {
            if (code != TRANSACTION_onTakeSnapshot) {
               // The interface transaction: answer with the descriptor
               if (code != INTERFACE_TRANSACTION) {
                  return super.onTransact(code, data, reply, flags);
               } else {
                  reply.writeString(DESCRIPTOR);
                  return true;
               }
            } else {
               data.enforceInterface(DESCRIPTOR);
               this.onTakeSnapshot();
               reply.writeNoException();
               return true;
            }
         } else {
            data.enforceInterface(DESCRIPTOR);
            Bundle bundle;
            // A zero flag delivers null to onStartIntent, mirroring the 0 the Proxy writes for a
            // null argument.
            if (data.readInt() != 0) {
               bundle = Bundle.CREATOR.createFromParcel(data);
            } else {
               bundle = null;
            }

            this.onStartIntent(bundle);
            reply.writeNoException();
            return true;
         }
      }

      /**
       * Used only when the target is in another process. Each call blocks until the reply arrives,
       * because flags is 0.
       */
      public static class Proxy implements IMzTalvoViaResponse {
         public static IMzTalvoViaResponse sDefaultImpl;
         public IBinder mRemote;

         public Proxy(IBinder remote) {
            this.mRemote = remote;
         }

         public IBinder asBinder() {
            return this.mRemote;
         }

         public String getInterfaceDescriptor() {
            return DESCRIPTOR;
         }

         public void onStartIntent(Bundle bundle) throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();

            try {
               data.writeInterfaceToken(DESCRIPTOR);
               if (bundle != null) {
                  data.writeInt(1);
                  bundle.writeToParcel(data, 0);
               } else {
                  data.writeInt(0);
               }

               // A handled transaction, or a missing fallback, leads to readException, which
               // rethrows any remote failure. An unhandled one with a fallback set calls the
               // fallback with the same Bundle.
               if (this.mRemote.transact(TRANSACTION_onStartIntent, data, reply, 0) || IMzTalvoViaResponse.Stub.getDefaultImpl() == null) {
                  reply.readException();
                  return;
               }

               IMzTalvoViaResponse.Stub.getDefaultImpl().onStartIntent(bundle);
            } finally {
               reply.recycle();
               data.recycle();
            }

         }

         public void onTakeSnapshot() throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();

            try {
               // Only the token is written, since this call has no arguments and onTransact reads
               // nothing more.
               data.writeInterfaceToken(DESCRIPTOR);
               if (this.mRemote.transact(TRANSACTION_onTakeSnapshot, data, reply, 0) || IMzTalvoViaResponse.Stub.getDefaultImpl() == null) {
                  reply.readException();
                  return;
               }

               IMzTalvoViaResponse.Stub.getDefaultImpl().onTakeSnapshot();
            } finally {
               reply.recycle();
               data.recycle();
            }

         }
      }
   }

   /**
    * Does nothing and has no binder, so installing it as the fallback turns unhandled calls into
    * silent no-ops.
    */
   public static class Default implements IMzTalvoViaResponse {
      public IBinder asBinder() {
         return null;
      }

      public void onStartIntent(Bundle bundle) {
      }

      public void onTakeSnapshot() {
      }
   }
}
