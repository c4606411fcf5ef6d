/*
 * Holds five timestamps as strings, each null until set. Every field can be set from a string as
 * is, or from epoch milliseconds. The milliseconds are formatted in the default time zone as date,
 * time and a zone offset with a colon. Each long setter builds its string and then calls the
 * matching String setter.
 */
package com.garmerex.alerts.model;

import com.garmerex.alerts.model.base.Model;

import java.text.SimpleDateFormat;
import java.util.Date;

import lombok.Data;

@Data
public class Timestamp extends Model {
  /**
   * Null means the timestamp was never set.
   */
  protected String effective = null;
  protected String expires = null;
  protected String scraped = null;
  protected String created = null;
  protected String updated = null;

  // String setters written out: Lombok skips them because the long overloads share their names
  public void setCreated(String created) {
    this.created = created;
  }

  public void setEffective(String effective) {
    this.effective = effective;
  }

  public void setExpires(String expires) {
    this.expires = expires;
  }

  public void setScraped(String scraped) {
    this.scraped = scraped;
  }

  public void setUpdated(String updated) {
    this.updated = updated;
  }

  // the long setters turn the "+hhmm" zone offset into "+hh:mm"
  public void setCreated(long time) {
    // A new formatter is made on every call, so no SimpleDateFormat instance is shared between
    // calls or threads.
    SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
    String strDate = formatter.format(new Date(time));
    // The offset always ends in two minute digits, so splitting at length minus 2 turns "+0530"
    // into "+05:30" and "-0800" into "-08:00".
    strDate = strDate.substring(0, strDate.length() - 2) + ":" + strDate.substring(strDate.length() - 2);
    // Resolves to the String setter, not this long overload.
    this.setCreated(strDate);
  }

  /**
   * Same conversion as setCreated(long).
   */
  public void setEffective(long time) {
    SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
    String strDate = formatter.format(new Date(time));
    strDate = strDate.substring(0, strDate.length() - 2) + ":" + strDate.substring(strDate.length() - 2);
    this.setEffective(strDate);
  }

  /**
   * Same conversion as setCreated(long).
   */
  public void setExpires(long time) {
    SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
    String strDate = formatter.format(new Date(time));
    strDate = strDate.substring(0, strDate.length() - 2) + ":" + strDate.substring(strDate.length() - 2);
    this.setExpires(strDate);
  }

  /**
   * Same conversion as setCreated(long).
   */
  public void setScraped(long time) {
    SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
    String strDate = formatter.format(new Date(time));
    strDate = strDate.substring(0, strDate.length() - 2) + ":" + strDate.substring(strDate.length() - 2);
    this.setScraped(strDate);
  }

  /**
   * Same conversion as setCreated(long).
   */
  public void setUpdated(long time) {
    SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
    String strDate = formatter.format(new Date(time));
    strDate = strDate.substring(0, strDate.length() - 2) + ":" + strDate.substring(strDate.length() - 2);
    this.setUpdated(strDate);
  }
}
