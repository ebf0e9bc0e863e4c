/*
 * Lists the login result codes and narrows any incoming code to that set.
 */
package com.meizu.gamesdk.model.model;

public class LoginResultCode {
  public static final int LOGIN_SUCCESS = 0;
  public static final int LOGIN_LOGOUT = -1;
  public static final int LOGIN_ERROR_CANCEL = 2;
  public static final int LOGIN_ERROR_NOT_MAIN_THREAD = 4;
  public static final int LOGIN_ERROR_SERVICE_EXCEPTION = 100;
  public static final int LOGIN_ERROR_UNKNOWN = 101;
  public static final int LOGIN_ERROR_VERSION_LOW = 102;

  /**
   * A code the SDK knows is kept; any other becomes LOGIN_ERROR_UNKNOWN.
   */
  public static int fixCode(int code) {
    // Example: a code of 3 is not listed and comes back as 101, LOGIN_ERROR_UNKNOWN, while -1
    // stays -1.
    switch (code) {
      case LOGIN_SUCCESS:
      case LOGIN_LOGOUT:
      case LOGIN_ERROR_CANCEL:
      case LOGIN_ERROR_NOT_MAIN_THREAD:
      case LOGIN_ERROR_SERVICE_EXCEPTION:
      case LOGIN_ERROR_UNKNOWN:
      case LOGIN_ERROR_VERSION_LOW:
        return code;
      default:
        return LOGIN_ERROR_UNKNOWN;
    }
  }
}
