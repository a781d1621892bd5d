/*
 * Checks the filter strings that query fields and query objects build. Operator names are parsed
 * ignoring case, a field with any part missing renders as empty, and a query joins only the
 * non-empty fields.
 */
package com.telviro.integration.hpomu;

import static org.junit.Assert.*;

import org.junit.Test;

/** The filter strings that the query objects build for the bridge's search. */
public class HPOMUQueryObjectTest {

  @Test
  public void operatorNamesAreParsedIgnoringCase() {
    assertEquals(HPOMUQueryOperator.EQUALS, HPOMUQueryOperator.getOperator("Equals"));
    assertEquals(HPOMUQueryOperator.STARTSWITH, HPOMUQueryOperator.getOperator("STARTSWITH"));
    assertEquals(HPOMUQueryOperator.ENDSWITH, HPOMUQueryOperator.getOperator("endsWith"));
    assertEquals(HPOMUQueryOperator.CONTAINS, HPOMUQueryOperator.getOperator("contains"));
    // The name must match exactly apart from case, so an inner space fails; null gives null rather
    // than throwing.
    assertNull(HPOMUQueryOperator.getOperator("starts with"));
    assertNull(HPOMUQueryOperator.getOperator(null));
  }

  @Test
  public void aFieldNeedsAllThreeParts() {
    assertEquals("Severity:EQUALS:critical", new HPOMUQueryField("Severity", "equals", "critical").toString());
    // An unknown operator name leaves the operator null, so the whole field renders as an empty
    // string.
    assertEquals("", new HPOMUQueryField("Severity", "like", "critical").toString());
    assertEquals("", new HPOMUQueryField("", HPOMUQueryOperator.EQUALS, "critical").toString());
    assertEquals("", new HPOMUQueryField("Severity", HPOMUQueryOperator.EQUALS, "").toString());
    HPOMUQueryField field = new HPOMUQueryField("Node", HPOMUQueryOperator.ENDSWITH, "example.com");
    // Setting an unknown operator clears a valid one, so a complete field turns empty.
    field.setOperator("unknown");
    assertEquals("", field.toString());
  }

  @Test
  public void fieldsAreJoinedAndTheScriptLeftOut() {
    HPOMUQueryObject query = new HPOMUQueryObject("active_messages");
    assertEquals("", query.toString());
    query.addField(new HPOMUQueryField("Severity", "equals", "critical"));
    query.addField(new HPOMUQueryField("Node", "startswith", "db"));
    // Fields are joined with "&||&", and the script name given to the constructor never appears in
    // the string.
    assertEquals("Severity:EQUALS:critical&||&Node:STARTSWITH:db", query.toString());
    query.addField(new HPOMUQueryField("Object", "like", "eth"));
    query.addField(new HPOMUQueryField("Application", HPOMUQueryOperator.CONTAINS, ""));
    // Fields that render empty are skipped completely, leaving no stray separator.
    assertEquals("Severity:EQUALS:critical&||&Node:STARTSWITH:db", query.toString());
    // After setFields(null), addField still works, so it starts a new list when there is none.
    query.setFields(null);
    query.addField(new HPOMUQueryField("Object", HPOMUQueryOperator.CONTAINS, "eth"));
    assertEquals("Object:CONTAINS:eth", query.toString());
  }
}
