/*
 * Cuts one fixed-width association line of Spectrum CLI output into the local and remote handles
 * and names, plus the relation between them, trimming each piece. Equality and hashing use the
 * remote handle alone, ignoring case.
 */
package com.telviro.spectrum.data;

import java.util.Locale;

import org.apache.commons.lang.StringUtils;

/**
 * Association record parsed from a fixed-width line
 * of Spectrum CLI output.
 * 
 */
public class SpectrumAssociation {

  private String localHandle;
  private String localName;
  private String relation;
  private String remoteHandle;
  private String remoteName;
  
  /**
   * Columns are 0–12 local handle, 12–30 local name, 30–63 relation, 63–75 remote handle, and
   * remote name from 75 to the end. A 70-character line gives a remote handle cut to 63–70 and an
   * empty remote name, since StringUtils.substring clamps to the line length.
   */
  public SpectrumAssociation(String record) {
    this.localHandle = StringUtils.substring(record, 0, 12).trim();
    this.localName = StringUtils.substring(record, 12, 30).trim();
    this.relation = StringUtils.substring(record, 30, 63).trim();
    this.remoteHandle = StringUtils.substring(record, 63, 75).trim();
    this.remoteName = StringUtils.substring(record, 75).trim();
  }

  public void setLocalHandle(String localHandle) {
    this.localHandle = localHandle;
  }

  public String getLocalHandle() {
    return localHandle;
  }

  public void setLocalName(String localName) {
    this.localName = localName;
  }

  public String getLocalName() {
    return localName;
  }

  public void setRelation(String relation) {
    this.relation = relation;
  }

  public String getRelation() {
    return relation;
  }

  public void setRemoteHandle(String remoteHandle) {
    this.remoteHandle = remoteHandle;
  }

  public String getRemoteHandle() {
    return remoteHandle;
  }

  public void setRemoteName(String remoteName) {
    this.remoteName = remoteName;
  }

  public String getRemoteName() {
    return remoteName;
  }
  
  /**
   * Return <code>true</code> if <code>other</code>
   * is of type <code>SpectrumAssociation</code> and
   * contains the same remoteHandle. Equality
   * based on this field only.
   */
  @Override
  public boolean equals(Object other) {
    if (other instanceof SpectrumAssociation) {
      SpectrumAssociation association = (SpectrumAssociation)other;
      // Two records with the same remote handle but different local ends are equal, so a Set keeps
      // only one of them.
      return (getRemoteHandle() != null) && (getRemoteHandle().equalsIgnoreCase(association.getRemoteHandle()));
    }
    return false;
  }
  
  @Override
  public int hashCode() {
    // Matches equals: the remote handle, ignoring case.
    return String.valueOf(getRemoteHandle()).toUpperCase(Locale.ROOT).hashCode();
  }
  
  @Override
  public String toString() {
    return this.localHandle + " " + this.localName + " " + 
           this.relation + " " + 
           this.remoteHandle + " " + this.remoteName;
  }
  
}
