/*
 * Turns one fixed-width line of Spectrum CLI alarm output into twelve string fields by cutting it
 * at set column offsets and trimming each piece. SpectrumCLIManager builds one of these for each
 * output line after the header, through the single String constructor. Equality and hashing use
 * the id alone, ignoring case.
 */
package com.telviro.spectrum.data;

import java.util.Locale;

import org.apache.commons.lang.StringUtils;

/**
 * Alarm record parsed from a fixed-width line of Spectrum CLI output.
 * 
 */
public class SpectrumAlarm {

  private String id;
  private String date;
  private String time;
  private String causeId;
  private String handle;
  private String name;
  private String typeName;
  private String severity;
  private String ack;
  private String stale;
  private String assignment;
  private String status;
  
  /**
   * Columns are 0–11 id, 11–22 date, 22–32 time, 32–43 cause id, 43–54 handle, 54–72 name, 72–88
   * type name, 88–102 severity, 102–106 ack, 106–112 stale, 112–137 assignment, then status to the
   * end. StringUtils.substring clamps offsets past the end of the line, so a 100-character line
   * gives a severity cut to 88–100 and empty ack, stale, assignment and status.
   */
  public SpectrumAlarm(String record) {
    this.id = StringUtils.substring(record, 0, 11).trim();
    this.date = StringUtils.substring(record, 11, 22).trim();
    this.time = StringUtils.substring(record, 22, 32).trim();
    this.causeId = StringUtils.substring(record, 32, 43).trim();
    this.handle = StringUtils.substring(record, 43, 54).trim();
    this.name = StringUtils.substring(record, 54, 72).trim();
    this.typeName = StringUtils.substring(record, 72, 88).trim();
    this.severity = StringUtils.substring(record, 88, 102).trim();
    this.ack = StringUtils.substring(record, 102, 106).trim();
    this.stale = StringUtils.substring(record, 106, 112).trim();
    this.assignment = StringUtils.substring(record, 112, 137).trim();
    this.status = StringUtils.substring(record, 137).trim();
  }

  public void setId(String id) {
    this.id = id;
  }

  public String getId() {
    return id;
  }

  public void setDate(String date) {
    this.date = date;
  }

  public String getDate() {
    return date;
  }

  public void setTime(String time) {
    this.time = time;
  }

  public String getTime() {
    return time;
  }

  public void setCauseId(String causeId) {
    this.causeId = causeId;
  }

  public String getCauseId() {
    return causeId;
  }

  public void setHandle(String handle) {
    this.handle = handle;
  }

  public String getHandle() {
    return handle;
  }

  public void setName(String name) {
    this.name = name;
  }

  public String getName() {
    return name;
  }

  public void setTypeName(String typeName) {
    this.typeName = typeName;
  }

  public String getTypeName() {
    return typeName;
  }

  public void setSeverity(String severity) {
    this.severity = severity;
  }

  public String getSeverity() {
    return severity;
  }

  public void setAck(String ack) {
    this.ack = ack;
  }

  public String getAck() {
    return ack;
  }

  public void setStale(String stale) {
    this.stale = stale;
  }

  public String getStale() {
    return stale;
  }

  public void setAssignment(String assignment) {
    this.assignment = assignment;
  }

  public String getAssignment() {
    return assignment;
  }

  public void setStatus(String status) {
    this.status = status;
  }

  public String getStatus() {
    return status;
  }
  
  /**
   * Return <code>true</code> if <code>other</code>
   * is of type <code>SpectrumAlarm</code> and
   * contains an id same as this instance. Equality
   * based on id only.
   */
  @Override
  public boolean equals(Object other) {
    // Other types and null fail the instanceof test and return false. A null id on this side also
    // returns false.
    if (other instanceof SpectrumAlarm) {
      SpectrumAlarm alarm = (SpectrumAlarm)other;
      return (this.getId() != null) && (this.getId().equalsIgnoreCase(alarm.getId()));
    } 
    return false;
  }
  
  /**
   * String.valueOf turns a null id into "null", so hashing never throws. Locale.ROOT keeps the
   * upper-casing the same under any default locale.
   */
  @Override
  public int hashCode() {
    // Matches equals: the id, ignoring case.
    return String.valueOf(getId()).toUpperCase(Locale.ROOT).hashCode();
  }
  
  @Override
  public String toString() {
    // SpectrumCLIManager joins these strings into its error message when the command exits with a
    // non-zero value. Fields are trimmed, so empty columns show up as runs of spaces.
    return this.id + " " + 
           this.date + " " + 
           this.time + " " + 
           this.causeId + " " + 
           this.handle  + " " + 
           this.typeName + " " + 
           this.severity + " " + 
           this.ack + " " + 
           this.stale + " " + 
           this.assignment + " " + 
           this.status;
  }
}
