/*
 * Plain data holder for an identity-verification result: verification status, overseas flag, id
 * type and value, age and birthday, with getters, setters and a debug string.
 */
package com.meizu.gamesdk.model.model;

import android.support.annotation.Keep;

@Keep
public class MzAuthInfo {
  public int verify_status;
  public boolean oversea;
  public int id_type;
  public String id;
  public int age;
  public String birthday;

  public int getAge() {
    return age;
  }

  public String getBirthday() {
    return birthday;
  }

  public String getId() {
    return id;
  }

  public int getId_type() {
    return id_type;
  }

  public int getVerify_status() {
    return verify_status;
  }

  public boolean isOversea() {
    return oversea;
  }

  public void setAge(int age) {
    this.age = age;
  }

  public void setBirthday(String birthday) {
    this.birthday = birthday;
  }

  public void setId(String id) {
    this.id = id;
  }

  public void setId_type(int id_type) {
    this.id_type = id_type;
  }

  public void setOversea(boolean oversea) {
    this.oversea = oversea;
  }

  public void setVerify_status(int verify_status) {
    this.verify_status = verify_status;
  }

  @Override
  public String toString() {
    // Lists the fields in a different order from their declaration; id and birthday are quoted, so
    // a null prints as 'null'.
    return "MzAuthInfo{"
        + "age="
        + age
        + ", oversea="
        + oversea
        + ", id_type="
        + id_type
        + ", id='"
        + id
        + '\''
        + ", verify_status="
        + verify_status
        + ", birthday='"
        + birthday
        + '\''
        + '}';
  }
}
