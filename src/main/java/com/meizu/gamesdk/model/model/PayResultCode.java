/*
 * Lists the pay result codes and narrows any incoming code to them.
 */
package com.meizu.gamesdk.model.model;

public class PayResultCode {
  public static final int PAY_SUCCESS = 0;
  public static final int PAY_ERROR_CANCEL = 2;
  public static final int PAY_ERROR_SERVICE_EXCEPTION = 100;
  public static final int PAY_ERROR_UNKNOWN = 101;

  /**
   * A code the SDK knows is kept; any other becomes PAY_ERROR_UNKNOWN.
   */
  public static int fixCode(int code) {
    // Example: a code of 1 is not listed and becomes 101, while 2 stays 2.
    switch (code) {
      case PAY_SUCCESS:
      case PAY_ERROR_CANCEL:
      case PAY_ERROR_SERVICE_EXCEPTION:
      case PAY_ERROR_UNKNOWN:
        return code;
      default:
        return PAY_ERROR_UNKNOWN;
    }
  }
}
