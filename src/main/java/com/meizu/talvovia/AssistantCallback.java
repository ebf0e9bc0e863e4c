/*
 * Defines a Binder callback contract through which one process can ask another to show or hide an
 * assistant and report whether a floating view is shown. Stub.asInterface hands callers either the
 * same-process object itself or a Proxy, which packs each call into a Parcel and sends it with
 * transact. On the receiving side, Stub.onTransact checks the interface token and calls the
 * matching method of a concrete subclass. If a transact call goes unhandled, a fallback installed
 * once through setDefaultImpl runs in its place.
 */
package com.meizu.talvovia;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface AssistantCallback extends IInterface {
   void hideAssistant() throws RemoteException;

   void onFloatViewShowState(boolean shown) throws RemoteException;

   void showAssistant() throws RemoteException;

   /**
    * The transaction codes below must match on both ends; a Proxy and a Stub that disagree would
    * run the wrong method without any error.
    */
   public abstract static class Stub extends Binder implements AssistantCallback {
      public static final String DESCRIPTOR = "com.meizu.talvovia.AssistantCallback";
      public static final int TRANSACTION_hideAssistant = 2;
      public static final int TRANSACTION_onFloatViewShowState = 3;
      public static final int TRANSACTION_showAssistant = 1;

      /**
       * Registering this object under DESCRIPTOR lets queryLocalInterface find it, so callers in
       * the same process skip marshalling entirely.
       */
      public Stub() {
         this.attachInterface(this, DESCRIPTOR);
      }

      /**
       * Returns null for a null binder. For a binder in this process that implements the
       * interface, it returns that object. Any other binder gets a new Proxy on every call.
       */
      public static AssistantCallback asInterface(IBinder binder) {
         if (binder == null) {
            return null;
         } else {
            IInterface localInterface = binder.queryLocalInterface(DESCRIPTOR);
            return localInterface != null && localInterface instanceof AssistantCallback ? (AssistantCallback)localInterface : new AssistantCallback.Stub.Proxy(binder);
         }
      }

      public static AssistantCallback getDefaultImpl() {
         return AssistantCallback.Stub.Proxy.sDefaultImpl;
      }

      /**
       * Works only once per process. A non-null value is stored and true is returned. A null is
       * not stored, and false is returned. Any call made after a value is stored throws, even a
       * call with null.
       */
      public static boolean setDefaultImpl(AssistantCallback impl) {
         if (AssistantCallback.Stub.Proxy.sDefaultImpl == null) {
            if (impl != null) {
               AssistantCallback.Stub.Proxy.sDefaultImpl = impl;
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
       * Each known code is handled only after enforceInterface confirms the caller's token.
       * writeNoException then marks success, so the Proxy's readException returns normally.
       * Unrecognised codes go to Binder's default handling.
       */
      public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
         if (code != TRANSACTION_showAssistant) {
            if (code != TRANSACTION_hideAssistant) {
               if (code != TRANSACTION_onFloatViewShowState) {
                  // The interface transaction: answer with the descriptor
                  if (code != INTERFACE_TRANSACTION) {
                     return super.onTransact(code, data, reply, flags);
                  } else {
                     reply.writeString(DESCRIPTOR);
                     return true;
                  }
               } else {
                  data.enforceInterface(DESCRIPTOR);
                  boolean shown;
                  // The boolean arrives as an int, and any non-zero value counts as true.
                  if (data.readInt() != 0) {
                     shown = true;
                  } else {
                     shown = false;
                  }

                  this.onFloatViewShowState(shown);
                  reply.writeNoException();
                  return true;
               }
            } else {
               data.enforceInterface(DESCRIPTOR);
               this.hideAssistant();
               reply.writeNoException();
               return true;
            }
         } else {
            data.enforceInterface(DESCRIPTOR);
            this.showAssistant();
            reply.writeNoException();
            return true;
         }
      }

      public static class Proxy implements AssistantCallback {
         /**
          * Static, so one fallback serves every Proxy of this interface in the process.
          */
         public static AssistantCallback sDefaultImpl;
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

         public void hideAssistant() throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();

            try {
               data.writeInterfaceToken(DESCRIPTOR);
               // transact returning false means the remote side did not handle the code; the
               // fallback, if set, then runs locally. Otherwise readException rethrows any
               // exception recorded in the reply.
               if (!this.mRemote.transact(TRANSACTION_hideAssistant, data, reply, 0) && AssistantCallback.Stub.getDefaultImpl() != null) {
                  AssistantCallback.Stub.getDefaultImpl().hideAssistant();
               } else {
                  reply.readException();
               }
            } finally {
               reply.recycle();
               data.recycle();
            }

         }

         public void onFloatViewShowState(boolean shown) throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();

            try {
               data.writeInterfaceToken(DESCRIPTOR);
               // Encodes true as 1 and false as 0, matching the non-zero test in onTransact.
               byte shownFlag = 0;
               if (shown) {
                  shownFlag = 1;
               }

               data.writeInt(shownFlag);
               if (this.mRemote.transact(TRANSACTION_onFloatViewShowState, data, reply, 0) || AssistantCallback.Stub.getDefaultImpl() == null) {
                  reply.readException();
                  return;
               }

               AssistantCallback.Stub.getDefaultImpl().onFloatViewShowState(shown);
            } finally {
               reply.recycle();
               data.recycle();
            }

         }

         public void showAssistant() throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();

            try {
               data.writeInterfaceToken(DESCRIPTOR);
               if (!this.mRemote.transact(TRANSACTION_showAssistant, data, reply, 0) && AssistantCallback.Stub.getDefaultImpl() != null) {
                  AssistantCallback.Stub.getDefaultImpl().showAssistant();
               } else {
                  reply.readException();
               }
            } finally {
               reply.recycle();
               data.recycle();
            }

         }
      }
   }

   /**
    * No-op implementation whose asBinder returns null, suitable as the fallback passed to
    * setDefaultImpl.
    */
   public static class Default implements AssistantCallback {
      public IBinder asBinder() {
         return null;
      }

      public void hideAssistant() {
      }

      public void onFloatViewShowState(boolean shown) {
      }

      public void showAssistant() {
      }
   }
}
