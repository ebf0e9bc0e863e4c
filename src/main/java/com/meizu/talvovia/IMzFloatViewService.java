/*
 * Defines the Binder contract for asking another process to show or hide a floating view and show
 * or dismiss a notification, each driven by an optional Bundle. It also lets a client register and
 * unregister an AssistantCallback, which the service can later use to call back. Stub.asInterface
 * returns a local object or a Proxy. The Proxy writes the interface token, then the arguments, and
 * makes a blocking transact with flags 0. Stub.onTransact reads the parcel back in the same order
 * before invoking the subclass. Both sides share DESCRIPTOR and the numeric codes, and both must
 * agree on them and on the argument layout.
 */
package com.meizu.talvovia;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IMzFloatViewService extends IInterface {
   void dismissNotification(Bundle bundle) throws RemoteException;

   void hideFloatView(Bundle bundle) throws RemoteException;

   void registerAssistantCallback(AssistantCallback callback) throws RemoteException;

   void showFloatView(Bundle bundle) throws RemoteException;

   void showNotification(Bundle bundle) throws RemoteException;

   void unregisterAssistantCallback(AssistantCallback callback) throws RemoteException;

   /**
    * Receiving side: a subclass implements the six operations, and this class turns incoming
    * transactions into calls on them.
    */
   public abstract static class Stub extends Binder implements IMzFloatViewService {
      public static final String DESCRIPTOR = "com.meizu.talvovia.IMzFloatViewService";
      /**
       * Codes run from 1 to 6 in the order listed in onTransact. Renumbering them on one side only
       * would send requests to the wrong method.
       */
      public static final int TRANSACTION_dismissNotification = 4;
      public static final int TRANSACTION_hideFloatView = 2;
      public static final int TRANSACTION_registerAssistantCallback = 5;
      public static final int TRANSACTION_showFloatView = 1;
      public static final int TRANSACTION_showNotification = 3;
      public static final int TRANSACTION_unregisterAssistantCallback = 6;

      public Stub() {
         this.attachInterface(this, DESCRIPTOR);
      }

      /**
       * A null binder yields null. A binder owned by this process is returned as itself, without
       * marshalling. Any other binder is wrapped in a new Proxy.
       */
      public static IMzFloatViewService asInterface(IBinder binder) {
         if (binder == null) {
            return null;
         } else {
            IInterface localInterface = binder.queryLocalInterface(DESCRIPTOR);
            return localInterface != null && localInterface instanceof IMzFloatViewService ? (IMzFloatViewService)localInterface : new IMzFloatViewService.Stub.Proxy(binder);
         }
      }

      public static IMzFloatViewService getDefaultImpl() {
         return IMzFloatViewService.Stub.Proxy.sDefaultImpl;
      }

      /**
       * Installs a process-wide fallback at most once. A null argument returns false and stores
       * nothing, and a second call after a successful one throws IllegalStateException.
       */
      public static boolean setDefaultImpl(IMzFloatViewService impl) {
         if (IMzFloatViewService.Stub.Proxy.sDefaultImpl == null) {
            if (impl != null) {
               IMzFloatViewService.Stub.Proxy.sDefaultImpl = impl;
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
       * Every recognised code first runs enforceInterface, so a parcel whose token is not
       * DESCRIPTOR is rejected before any argument is read. Each case ends with writeNoException,
       * which the Proxy's readException expects to find.
       */
      public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
         // The interface transaction: answer with the descriptor
         if (code != INTERFACE_TRANSACTION) {
            // Starts as null and is only replaced when the sender marked a Bundle as present.
            // Every case returns, so the value never carries over between requests.
            Bundle bundle = null;
            switch(code) {
            case TRANSACTION_showFloatView:
               data.enforceInterface(DESCRIPTOR);
               // A 0 flag means the caller passed null. A non-zero flag means a Bundle follows in
               // the same parcel and is read with Bundle.CREATOR.
               if (data.readInt() != 0) {
                  bundle = Bundle.CREATOR.createFromParcel(data);
               }

               this.showFloatView(bundle);
               reply.writeNoException();
               return true;
            case TRANSACTION_hideFloatView:
               data.enforceInterface(DESCRIPTOR);
               if (data.readInt() != 0) {
                  bundle = Bundle.CREATOR.createFromParcel(data);
               }

               this.hideFloatView(bundle);
               reply.writeNoException();
               return true;
            case TRANSACTION_showNotification:
               data.enforceInterface(DESCRIPTOR);
               if (data.readInt() != 0) {
                  bundle = Bundle.CREATOR.createFromParcel(data);
               }

               this.showNotification(bundle);
               reply.writeNoException();
               return true;
            case TRANSACTION_dismissNotification:
               data.enforceInterface(DESCRIPTOR);
               if (data.readInt() != 0) {
                  bundle = Bundle.CREATOR.createFromParcel(data);
               }

               this.dismissNotification(bundle);
               reply.writeNoException();
               return true;
            case TRANSACTION_registerAssistantCallback:
               data.enforceInterface(DESCRIPTOR);
               // The callback arrives as a raw binder and is wrapped through
               // AssistantCallback.Stub.asInterface. A callback object from this process comes
               // back as itself, and a remote one as a fresh Proxy. A null binder gives a null
               // callback.
               this.registerAssistantCallback(AssistantCallback.Stub.asInterface(data.readStrongBinder()));
               reply.writeNoException();
               return true;
            case TRANSACTION_unregisterAssistantCallback:
               data.enforceInterface(DESCRIPTOR);
               // For a remote caller, this wraps the same binder in a new Proxy, so the object
               // passed here is not the one passed to registerAssistantCallback. Their asBinder
               // values are what identify the same callback.
               this.unregisterAssistantCallback(AssistantCallback.Stub.asInterface(data.readStrongBinder()));
               reply.writeNoException();
               return true;
            // Codes outside 1 to 6 fall through to Binder, which handles its own reserved codes.
            default:
               return super.onTransact(code, data, reply, flags);
            }
         } else {
            reply.writeString(DESCRIPTOR);
            return true;
         }
      }

      /**
       * Client side for a service in another process. Every method writes the token and arguments,
       * makes a blocking transact, and recycles both parcels in finally, even when the call
       * throws.
       */
      public static class Proxy implements IMzFloatViewService {
         /**
          * Shared by every Proxy of this interface in the process, and read only when transact
          * reports the code as unhandled.
          */
         public static IMzFloatViewService sDefaultImpl;
         public IBinder mRemote;

         public Proxy(IBinder remote) {
            this.mRemote = remote;
         }

         public IBinder asBinder() {
            return this.mRemote;
         }

         public void dismissNotification(Bundle bundle) throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();

            try {
               data.writeInterfaceToken(DESCRIPTOR);
               // The leading 1 or 0 lets onTransact tell a real Bundle from null. For example,
               // showFloatView(null) sends just the token and a 0, and the service receives null.
               if (bundle != null) {
                  data.writeInt(1);
                  bundle.writeToParcel(data, 0);
               } else {
                  data.writeInt(0);
               }

               // If transact returns true, or no fallback is installed, readException rethrows
               // whatever the service wrote. Only when transact returns false and a fallback
               // exists does the call run locally through the fallback.
               if (this.mRemote.transact(TRANSACTION_dismissNotification, data, reply, 0) || IMzFloatViewService.Stub.getDefaultImpl() == null) {
                  reply.readException();
                  return;
               }

               IMzFloatViewService.Stub.getDefaultImpl().dismissNotification(bundle);
            } finally {
               reply.recycle();
               data.recycle();
            }

         }

         public String getInterfaceDescriptor() {
            return DESCRIPTOR;
         }

         public void hideFloatView(Bundle bundle) throws RemoteException {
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

               if (this.mRemote.transact(TRANSACTION_hideFloatView, data, reply, 0) || IMzFloatViewService.Stub.getDefaultImpl() == null) {
                  reply.readException();
                  return;
               }

               IMzFloatViewService.Stub.getDefaultImpl().hideFloatView(bundle);
            } finally {
               reply.recycle();
               data.recycle();
            }

         }

         public void registerAssistantCallback(AssistantCallback callback) throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();

            try {
               data.writeInterfaceToken(DESCRIPTOR);
               // A null callback is sent as a null binder, so the service side gets null rather
               // than a failure here.
               IBinder callbackBinder;
               if (callback != null) {
                  callbackBinder = callback.asBinder();
               } else {
                  callbackBinder = null;
               }

               // Sends the binder object rather than a copy, so the service can later call back
               // into this callback's process through it.
               data.writeStrongBinder(callbackBinder);
               if (this.mRemote.transact(TRANSACTION_registerAssistantCallback, data, reply, 0) || IMzFloatViewService.Stub.getDefaultImpl() == null) {
                  reply.readException();
                  return;
               }

               // The fallback receives the original callback object, not its binder, because no
               // marshalling takes place on this path.
               IMzFloatViewService.Stub.getDefaultImpl().registerAssistantCallback(callback);
            } finally {
               reply.recycle();
               data.recycle();
            }

         }

         public void showFloatView(Bundle bundle) throws RemoteException {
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

               if (this.mRemote.transact(TRANSACTION_showFloatView, data, reply, 0) || IMzFloatViewService.Stub.getDefaultImpl() == null) {
                  reply.readException();
                  return;
               }

               IMzFloatViewService.Stub.getDefaultImpl().showFloatView(bundle);
            } finally {
               reply.recycle();
               data.recycle();
            }

         }

         public void showNotification(Bundle bundle) throws RemoteException {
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

               if (this.mRemote.transact(TRANSACTION_showNotification, data, reply, 0) || IMzFloatViewService.Stub.getDefaultImpl() == null) {
                  reply.readException();
                  return;
               }

               IMzFloatViewService.Stub.getDefaultImpl().showNotification(bundle);
            } finally {
               reply.recycle();
               data.recycle();
            }

         }

         public void unregisterAssistantCallback(AssistantCallback callback) throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();

            try {
               data.writeInterfaceToken(DESCRIPTOR);
               IBinder callbackBinder;
               if (callback != null) {
                  callbackBinder = callback.asBinder();
               } else {
                  callbackBinder = null;
               }

               data.writeStrongBinder(callbackBinder);
               if (this.mRemote.transact(TRANSACTION_unregisterAssistantCallback, data, reply, 0) || IMzFloatViewService.Stub.getDefaultImpl() == null) {
                  reply.readException();
                  return;
               }

               IMzFloatViewService.Stub.getDefaultImpl().unregisterAssistantCallback(callback);
            } finally {
               reply.recycle();
               data.recycle();
            }

         }
      }
   }

   /**
    * No-op implementation; asBinder returns null and every operation does nothing, so it can serve
    * as a fallback.
    */
   public static class Default implements IMzFloatViewService {
      public IBinder asBinder() {
         return null;
      }

      public void dismissNotification(Bundle bundle) {
      }

      public void hideFloatView(Bundle bundle) {
      }

      public void registerAssistantCallback(AssistantCallback callback) {
      }

      public void showFloatView(Bundle bundle) {
      }

      public void showNotification(Bundle bundle) {
      }

      public void unregisterAssistantCallback(AssistantCallback callback) {
      }
   }
}
