/*
 * Cuts one fixed-width inheritance line of Spectrum CLI output into a handle, a name, a
 * comma-separated flags column and the inheritance text. It also keeps the flags split into a
 * list. Equality and hashing use the name alone, ignoring case.
 */
package com.telviro.spectrum.data;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.apache.commons.lang.StringUtils;

/**
 * Inheritance record parsed from a fixed-width line
 * of Spectrum CLI output.
 * 
 */
public class SpectrumInheritance {

  private String handle;
  private String name;
  private String flags;
  private List<String> flagList;
  private String inheritance;
  
  /**
   * Columns are 0–12 handle, 12–30 name, 30–43 flags, and inheritance from 43 to the end.
   */
  public SpectrumInheritance(String record) {
    this.handle = StringUtils.substring(record, 0, 12).trim();
    this.name = StringUtils.substring(record, 12, 30).trim();
    this.flags =  StringUtils.substring(record, 30, 43).trim();
    // The trimmed flags string is never null here, so the split branch is the one taken. "a,b"
    // gives [a, b], and an empty flags column gives a one-element list holding an empty string.
    // Arrays.asList yields a fixed-size list, so add and remove on it throw.
    this.flagList = (this.flags != null) ? Arrays.asList(this.flags.split(",")) : Collections.emptyList();
    this.inheritance = StringUtils.substring(record, 43).trim();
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

  /**
   * This changes only the flags string. flagList keeps what the constructor split, so a caller
   * changing flags must also set the list.
   */
  public void setFlags(String flags) {
    this.flags = flags;
  }

  public String getFlags() {
    return flags;
  }

  public void setFlagList(List<String> flagList) {
    this.flagList = flagList;
  }

  public List<String> getFlagList() {
    return flagList;
  }

  public void setInheritance(String inheritance) {
    this.inheritance = inheritance;
  }

  public String getInheritance() {
    return inheritance;
  }
  
  /**
   * Return <code>true</code> if <code>other</code>
   * is of type <code>SpectrumInheritance</code> and
   * contains the same name as this instance. Equality
   * based on the name only.
   */
  @Override
  public boolean equals(Object other) {
    if (other instanceof SpectrumInheritance) {
      SpectrumInheritance inheritance = (SpectrumInheritance)other;
      return (getName() != null) && (getName().equalsIgnoreCase(inheritance.getName()));
    }
    return false;
  }
  
  @Override
  public int hashCode() {
    // Matches equals: the name, ignoring case.
    return String.valueOf(getName()).toUpperCase(Locale.ROOT).hashCode();
  }
  
  @Override
  public String toString() {
    return this.handle + " " + this.name + " " + this.flags + " " + this.inheritance;
  }

}
