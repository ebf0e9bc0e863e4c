/*
 * Holds an account's name, uid and session as given to the constructor. The fields are public, so
 * they can also be changed directly.
 */
package com.meizu.gamesdk.model.model;

public class MzAccountInfo {
  public String mName;
  public String mUid;
  public String mSession;

  public MzAccountInfo(String name, String uid, String session) {
    mName = name;
    mUid = uid;
    mSession = session;
  }

  public String getName() {
    return mName;
  }

  public String getUid() {
    return mUid;
  }

  public String getSession() {
    return mSession;
  }
}
