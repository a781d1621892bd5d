package com.telviro.spectrum.data;

import java.util.Locale;

import org.apache.commons.lang.StringUtils;

/**
 * Rule record parsed from a fixed-width line
 * of Spectrum CLI output.
 * 
 */
public class SpectrumRule {

  private String localHandle;
  private String localName;
  private String remoteHandle;
  private String remoteName;
  
  /**
   * Column widths: local handle 12, local name 18, remote handle 12 (offsets 30 to 42); the remote
   * name runs to the end of the line.
   */
  public SpectrumRule(String record) {
    this.localHandle = StringUtils.substring(record, 0, 12).trim();
    this.localName = StringUtils.substring(record, 12, 30).trim();
    this.remoteHandle = StringUtils.substring(record, 30, 42).trim();
    this.remoteName = StringUtils.substring(record, 42).trim();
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
   * is of type <code>SpectrumRule</code> and
   * contains the same local handle and remote handle as 
   * this instance. Equality based on local and remote handle only.
   */
  @Override
  public boolean equals(Object other) {
    if (other instanceof SpectrumRule) {
      SpectrumRule rule = (SpectrumRule)other;
      // Both handles must be non-null and match ignoring case; the names play no part in equality.
      return (getLocalHandle() != null) && (getLocalHandle().equalsIgnoreCase(rule.getLocalHandle())) &&
             (getRemoteHandle() != null) && (getRemoteHandle().equalsIgnoreCase(rule.getRemoteHandle()));
    }
    return false;
  }
  
  @Override
  public int hashCode() {
    // Matches equals: both handles, ignoring case.
    return (getLocalHandle() + " " + getRemoteHandle()).toUpperCase(Locale.ROOT).hashCode();
  }
  
  @Override
  public String toString() {
    return this.localHandle + " " + this.localName + " " + 
           this.remoteHandle + " " + this.remoteName;
  }
  
}
