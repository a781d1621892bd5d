package com.telviro.spectrum.data;

import java.util.Locale;

import org.apache.commons.lang.StringUtils;

/**
 * Enumeration record parsed from a fixed-width line
 * of Spectrum CLI output.
 * 
 */
public class SpectrumEnumeration {

  private String id;
  private String enumerationString;
  private String value;
  
  /**
   * Column widths: id 12 and enumeration string 34 (offsets 12 to 46); the value runs to the end
   * of the line.
   */
  public SpectrumEnumeration(String record) {
    this.id = StringUtils.substring(record, 0, 12).trim();
    this.enumerationString = StringUtils.substring(record, 12, 46).trim();
    this.value = StringUtils.substring(record, 46).trim();
  }

  public void setId(String id) {
    this.id = id;
  }

  public String getId() {
    return id;
  }

  public void setEnumerationString(String enumerationString) {
    this.enumerationString = enumerationString;
  }

  public String getEnumerationString() {
    return enumerationString;
  }

  public void setValue(String value) {
    this.value = value;
  }

  public String getValue() {
    return value;
  }
  
  /**
   * Return <code>true</code> if <code>other</code>
   * is of type <code>SpectrumEnumeration</code> and
   * contains the same id, enumerationString, and value
   * as this instance. Equality
   * tests all three.
   */
  @Override
  public boolean equals(Object other) {
    if ((other instanceof SpectrumEnumeration)) {
      SpectrumEnumeration enumeration = (SpectrumEnumeration)other;
      // All three fields must be non-null and match ignoring case; a parsed record has empty
      // rather than null fields, so two blank records compare equal.
      return (getId() != null) && (getId().equalsIgnoreCase(enumeration.getId())) &&
             (getEnumerationString() != null) && (getEnumerationString().equalsIgnoreCase(enumeration.getEnumerationString())) &&
             (getValue() != null) && (getValue().equalsIgnoreCase(enumeration.getValue()));
    }
    return false;
  }
  
  @Override
  public int hashCode() {
    // Matches equals: all three fields, ignoring case.
    return (getId() + " " + getEnumerationString() + " " + getValue()).toUpperCase(Locale.ROOT).hashCode();
  }
  
  @Override
  public String toString() {
    return this.id + " " + this.enumerationString + " " + this.value;
  }
  
}
