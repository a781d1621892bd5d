package com.telviro.spectrum.data;

import java.util.Locale;

import org.apache.commons.lang.StringUtils;

/**
 * Model record parsed from a fixed-width line
 * of Spectrum CLI output.
 * 
 */
public class SpectrumModel {

  private String handle;
  private String name;
  private String typeHnd;
  private String typeName;
  
  public SpectrumModel(String record) {
    // The default width of 18 for the name column is overridden by the CLIMNAMEWIDTH environment
    // variable. An unset or non-numeric value throws inside the try and leaves 18.
    int width = 18;
    String width_str = System.getenv("CLIMNAMEWIDTH");
    try {
      width = Integer.parseInt(width_str);
    } catch (java.lang.Exception e) {
      // keep the default value
    }
    this.handle = StringUtils.substring(record, 0, 12).trim();
    // Every later column shifts with width. With width 24 the name is 12 to 36, the type handle 36
    // to 48, and the type name starts at 48.
    this.name = StringUtils.substring(record, 12, 12+width).trim();
    this.typeHnd = StringUtils.substring(record, 12+width, 12+width+12).trim();
    this.typeName = StringUtils.substring(record, 12+width+12).trim();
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

  public void setTypeHnd(String typeHnd) {
    this.typeHnd = typeHnd;
  }

  public String getTypeHnd() {
    return typeHnd;
  }

  public void setTypeName(String typeName) {
    this.typeName = typeName;
  }

  public String getTypeName() {
    return typeName;
  }
  
  /**
   * Return <code>true</code> if <code>other</code>
   * is of type <code>SpectrumModel</code> and
   * contains the same name as this instance. Equality
   * based on name.
   */
  @Override
  public boolean equals(Object other) {
    if (other instanceof SpectrumModel) {
      SpectrumModel model = (SpectrumModel)other;
      // Only the name is compared, ignoring case; the handle and type are not considered.
      return (getName() != null) && (getName().equalsIgnoreCase(model.getName()));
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
    return this.handle + " " + this.name + " " + this.typeHnd + " " + this.typeName;
  }
}
