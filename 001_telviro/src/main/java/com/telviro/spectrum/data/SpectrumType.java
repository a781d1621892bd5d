package com.telviro.spectrum.data;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.apache.commons.lang.StringUtils;

/**
 * Type record parsed from a fixed-width line
 * of Spectrum CLI output.
 * 
 */
public class SpectrumType {

  private String handle;
  private String name;
  private String flags;
  private List<String> flagList;

  /**
   * Create an instance of this type by populating the respective
   * fields using the record passed as a parameter to the constructor.
   * @param record Fixed-width record line from the Spectrum CLI output.
   */
  public SpectrumType(String record) {
    this.handle = StringUtils.substring(record, 0, 12).trim();
    this.name = StringUtils.substring(record, 12, 30).trim();
    // Unlike SpectrumInheritance, flags run to the end of the line with no column after them.
    this.flags = StringUtils.substring(record, 30).trim();
    // Empty flags give a one-element list holding "". Text after a comma keeps any surrounding
    // spaces inside its element only when the space falls between flags, since trim applies to the
    // whole column.
    this.flagList = (this.flags != null) ? Arrays.asList(this.flags.split(",")) : Collections.emptyList();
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

  public void setFlagList(List<String> flagList) {
    this.flagList = flagList;
  }

  public List<String> getFlagList() {
    return flagList;
  }
  
  /**
   * Return <code>true</code> if <code>other</code>
   * is of type <code>SpectrumType</code> and
   * contains the same name as this instance. Equality
   * based on name.
   */
  @Override
  public boolean equals(Object other) {
    if (other instanceof SpectrumType) {
      SpectrumType type = (SpectrumType)other;
      // Only the name is compared, ignoring case; the handle and flags are not considered.
      return (getName() != null) && (getName().equalsIgnoreCase(type.getName()));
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
    return this.handle + " " + this.name + " " + this.flags;
  }

}
