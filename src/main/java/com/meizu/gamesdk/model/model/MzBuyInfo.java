/*
 * Collects an order's fields through setters that return this, so calls can be chained. toBundle
 * writes each field under its KEY_ constant and fromBundle reads the same keys back. A key string
 * therefore has to stay the same on both sides and in whatever reads the Bundle.
 */
package com.meizu.gamesdk.model.model;

import android.os.Bundle;

/**
 * One order of the game, built with chained setters and carried as a Bundle; fromBundle(toBundle())
 * gives back every field.
 */
public class MzBuyInfo {
  /**
   * Several key strings differ from the field names: KEY_ORDER_AMOUNT is total_price and
   * KEY_BUY_COUNT is buy_amount.
   */
  public static final String KEY_ORDER_AMOUNT = "total_price";
  public static final String KEY_APP_ID = "app_id";
  public static final String KEY_CREATE_TIME = "create_time";
  public static final String KEY_PRODUCT_ID = "product_id";
  public static final String KEY_PRODUCT_SUBJECT = "product_subject";
  public static final String KEY_PRODUCT_BODY = "product_body";
  public static final String KEY_ORDER_ID = "cp_order_id";
  public static final String KEY_PER_PRICE = "product_per_price";
  public static final String KEY_BUY_COUNT = "buy_amount";
  public static final String KEY_PRODUCT_UNIT = "product_unit";
  public static final String KEY_USER_UID = "user_uid";
  public static final String KEY_CP_USER_INFO = "user_info";
  public static final String KEY_SIGN = "sign";
  public static final String KEY_SIGN_TYPE = "sign_type";
  public static final String KEY_PAY_TYPE = "pay_type";

  /**
   * Prices are kept as strings, so the text the caller gives is passed on without any numeric
   * conversion or rounding.
   */
  public String mOrderAmount;
  public String mAppid;
  /**
   * fromBundle gives 0 here when the create_time key is absent.
   */
  public long mCreateTime;
  public String mProductId;
  public String mProductSubject;
  public String mProductBody;
  public String mOrderId;
  public String mPerPrice;
  public int mBuyCount;
  public String mProductUnit;
  public String mUserUid;
  public String mCpUserInfo;
  public String mSign;
  public String mSignType;
  public int mPayType;

  public MzBuyInfo setOrderAmount(String orderAmount) {
    mOrderAmount = orderAmount;
    return this;
  }

  public MzBuyInfo setAppid(String appid) {
    mAppid = appid;
    return this;
  }

  public MzBuyInfo setCreateTime(long createTime) {
    mCreateTime = createTime;
    return this;
  }

  public MzBuyInfo setProductId(String productId) {
    mProductId = productId;
    return this;
  }

  public MzBuyInfo setProductSubject(String productSubject) {
    mProductSubject = productSubject;
    return this;
  }

  public MzBuyInfo setProductBody(String productBody) {
    mProductBody = productBody;
    return this;
  }

  public MzBuyInfo setOrderId(String orderId) {
    mOrderId = orderId;
    return this;
  }

  public MzBuyInfo setPerPrice(String perPrice) {
    mPerPrice = perPrice;
    return this;
  }

  public MzBuyInfo setBuyCount(int buyCount) {
    mBuyCount = buyCount;
    return this;
  }

  public MzBuyInfo setProductUnit(String productUnit) {
    mProductUnit = productUnit;
    return this;
  }

  public MzBuyInfo setUserUid(String userUid) {
    mUserUid = userUid;
    return this;
  }

  public MzBuyInfo setCpUserInfo(String cpUserInfo) {
    mCpUserInfo = cpUserInfo;
    return this;
  }

  public MzBuyInfo setSign(String sign) {
    mSign = sign;
    return this;
  }

  public MzBuyInfo setSignType(String signType) {
    mSignType = signType;
    return this;
  }

  public MzBuyInfo setPayType(int payType) {
    mPayType = payType;
    return this;
  }

  public Bundle toBundle() {
    Bundle bundle = new Bundle();
    bundle.putString(KEY_ORDER_AMOUNT, mOrderAmount);
    bundle.putString(KEY_APP_ID, mAppid);
    // Numeric fields are always written, so an unset time, count or pay type goes out as 0 instead
    // of being absent.
    bundle.putLong(KEY_CREATE_TIME, mCreateTime);
    bundle.putString(KEY_PRODUCT_ID, mProductId);
    bundle.putString(KEY_PRODUCT_SUBJECT, mProductSubject);
    bundle.putString(KEY_PRODUCT_BODY, mProductBody);
    bundle.putString(KEY_ORDER_ID, mOrderId);
    bundle.putString(KEY_PER_PRICE, mPerPrice);
    bundle.putInt(KEY_BUY_COUNT, mBuyCount);
    bundle.putString(KEY_PRODUCT_UNIT, mProductUnit);
    bundle.putString(KEY_USER_UID, mUserUid);
    bundle.putString(KEY_CP_USER_INFO, mCpUserInfo);
    bundle.putString(KEY_SIGN, mSign);
    bundle.putString(KEY_SIGN_TYPE, mSignType);
    bundle.putInt(KEY_PAY_TYPE, mPayType);
    return bundle;
  }

  /**
   * Missing string keys come back null and missing numbers come back 0. A null bundle throws
   * NullPointerException on the first get.
   */
  public static MzBuyInfo fromBundle(Bundle bundle) {
    return new MzBuyInfo()
        .setOrderAmount(bundle.getString(KEY_ORDER_AMOUNT))
        .setAppid(bundle.getString(KEY_APP_ID))
        .setCreateTime(bundle.getLong(KEY_CREATE_TIME))
        .setProductId(bundle.getString(KEY_PRODUCT_ID))
        .setProductSubject(bundle.getString(KEY_PRODUCT_SUBJECT))
        .setProductBody(bundle.getString(KEY_PRODUCT_BODY))
        .setOrderId(bundle.getString(KEY_ORDER_ID))
        .setPerPrice(bundle.getString(KEY_PER_PRICE))
        .setBuyCount(bundle.getInt(KEY_BUY_COUNT))
        .setProductUnit(bundle.getString(KEY_PRODUCT_UNIT))
        .setUserUid(bundle.getString(KEY_USER_UID))
        .setCpUserInfo(bundle.getString(KEY_CP_USER_INFO))
        .setSign(bundle.getString(KEY_SIGN))
        .setSignType(bundle.getString(KEY_SIGN_TYPE))
        .setPayType(bundle.getInt(KEY_PAY_TYPE));
  }
}
