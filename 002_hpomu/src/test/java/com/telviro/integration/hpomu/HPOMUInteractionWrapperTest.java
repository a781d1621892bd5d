/*
 * Runs HPOMUInteractionWrapper against real files in a per-test temporary folder. Before each
 * test, setUp writes a pipe-separated message table, a credentials file and per-message
 * instruction and annotation files, then copies the bridge and SQL script from ../stubs/omu beside
 * them and builds the wrapper from those copies. Each test reads messages, sorted lists or counts,
 * or applies actions and reads back to check the data changed. Every test gets fresh data, so the
 * changes made by one test cannot affect another.
 */
package com.telviro.integration.hpomu;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** HPOMUInteractionWrapper against the stand-in bridge and SQL script, copied with test data into a temporary folder. */
public class HPOMUInteractionWrapperTest {

  /**
   * TemporaryFolder creates a new folder before each test and deletes it afterwards, so every test
   * starts from the four messages written in setUp.
   */
  @Rule
  public TemporaryFolder omu = new TemporaryFolder();

  private HPOMUInteractionWrapper wrapper;

  /**
   * Writes each argument as one line of the file and returns its path; mkdirs first creates nested
   * folders such as data/instructions.
   */
  private String file(String name, String... lines) throws Exception {
    File file = new File(omu.getRoot(), name);
    file.getParentFile().mkdirs();
    Files.write(file.toPath(), Arrays.asList(lines));
    return file.getPath();
  }

  private String standIn(String name) throws Exception {
    File copy = new File(omu.getRoot(), name);
    // The source path is relative to the working directory, so the tests must run from a folder
    // whose parent holds stubs/omu.
    Files.copy(new File("../stubs/omu/" + name).toPath(), copy.toPath(), StandardCopyOption.COPY_ATTRIBUTES);
    return copy.getPath();
  }

  @Before
  public void setUp() throws Exception {
    // Fields are, in order: ID, severity, node, group, application, object, service, owned, owner,
    // text. The later assertions rely on these counts: critical is 2 (m1, m3), major is 1 (m2),
    // owned is 2 (m2, m3) and active is 4.
    file("data/messages", "m1|critical|db01|Database|Oracle|ORCL|db|no||Tablespace full",
        "m2|major|web01|HTTP|Apache|httpd|web|yes|opc_adm|Slow: 7s", "m3|critical|rtr01|Network|SNMP|eth0|net|yes|opc_adm|Link down",
        "m4|minor|app01|OS|Unix|var|app|no||Disk 85%");
    file("data/credentials", "opc_adm pw");
    file("data/instructions/m1", "Check the growth.", "Add a datafile.");
    file("data/annotations/m1", "12/01/2026 08:15|opc_op|Escalated|again");
    // The user and password match the single line in data/credentials, so validateCredentials
    // succeeds for this wrapper.
    wrapper = new HPOMUInteractionWrapper(standIn("bridge"), standIn("call_sqlplus.sh"), "opc_adm", "pw");
  }

  /**
   * Keeps the Message_ID values in row order, so the assertions check order as well as membership.
   */
  private static List<String> ids(List<Map<String, Object>> rows) {
    List<String> ids = new ArrayList<String>();
    for (Map<String, Object> row : rows) {
      ids.add((String)row.get("Message_ID"));
    }
    return ids;
  }

  @Test
  public void getMessageReadsFieldsInstructionsAndAnnotations() {
    Map<String, Object> message = wrapper.getMessage("m2");
    // Comparing keySet().toString() also checks key order, so the returned map must keep insertion
    // order.
    assertEquals("[Message_ID, Severity, Node, Message_Group, Application, Object, Service_Name, Owned, Owner, Message_Text, "
        + "Instructions, Annotations]", message.keySet().toString());
    assertEquals("Slow: 7s", message.get("Message_Text"));
    assertEquals("opc_adm", message.get("Owner"));
    message = wrapper.getMessage("m1");
    // An empty owner field comes back as an empty string, not null.
    assertEquals("", message.get("Owner"));
    assertEquals(Arrays.asList("Check the growth.", "Add a datafile."), message.get("Instructions"));
    Map<?, ?> annotation = (Map<?, ?>)((List<?>)message.get("Annotations")).get(0);
    assertEquals("12/01/2026 08:15", annotation.get("Date"));
    assertEquals("opc_op", annotation.get("Author"));
    assertEquals("Escalated|again", annotation.get("Text"));
  }

  @Test
  public void sortedListsCarryTheCountOnTheFirstRow() {
    // A limit of 1 keeps only m1, but Count is still 2: it is the total number of matches, not the
    // number of rows returned.
    List<Map<String, Object>> critical = wrapper.getSortedCriticalMessages(1);
    assertEquals(Arrays.asList("m1"), ids(critical));
    assertEquals("2", critical.get(0).get("Count"));
    assertEquals("critical", critical.get(0).get("Severity"));
    List<Map<String, Object>> major = wrapper.getSortedMajorMessages(5);
    assertEquals(Arrays.asList("m2"), ids(major));
    assertEquals("1", major.get(0).get("Count"));
    List<Map<String, Object>> active = wrapper.getSortedActiveMessages(3);
    assertEquals(Arrays.asList("m1", "m2", "m3"), ids(active));
    assertEquals("4", active.get(0).get("Count"));
    // Only the first row carries Count; later rows have no such key.
    assertNull(active.get(1).get("Count"));
    // Owned has two matches (m2, m3), but the limit of 1 returns only m2.
    List<Map<String, Object>> owned = wrapper.getSortedOwnedMessages(1);
    assertEquals(Arrays.asList("m2"), ids(owned));
    assertEquals("2", owned.get(0).get("Count"));
  }

  @Test
  public void countsAreRead() {
    // Counts come back as "Count:N" strings rather than numbers.
    assertEquals("Count:2", wrapper.getCountCriticalMessages());
    assertEquals("Count:1", wrapper.getCountMajorMessages());
    assertEquals("Count:2", wrapper.getCountOwnedMessages());
    assertEquals("Count:4", wrapper.getCountActiveMessages());
  }

  @Test
  public void searchKeepsTheRowsThatMatchTheQuery() {
    HPOMUQueryObject query = new HPOMUQueryObject("active_messages");
    // The value "CRITICAL" matches the stored "critical", so the equals comparison ignores case.
    // Both fields must match: m1 is critical but its text lacks "down", which leaves only m3.
    query.addField(new HPOMUQueryField("Severity", "equals", "CRITICAL"));
    query.addField(new HPOMUQueryField("Message_Text", HPOMUQueryOperator.CONTAINS, "down"));
    assertEquals(Arrays.asList("m3"), ids(wrapper.getMessagesBySearch(query.getScript(), query.toString(), 5)));
    // A query with no fields has an empty filter, so the script's rows are cut only by the limit
    // of 1.
    query = new HPOMUQueryObject("critical_messages");
    assertEquals(Arrays.asList("m1"), ids(wrapper.getMessagesBySearch(query.getScript(), query.toString(), 1)));
  }

  @Test
  public void messageActionsChangeWhatIsReadLater() {
    // The annotation added here and the one from the operator-initiated action both land on m3, in
    // that order. The second carries the wrapper's user as its author.
    wrapper.addAnnotation("m3", "Looking into it");
    wrapper.performOperatorInitiatedAction("m3");
    List<?> annotations = (List<?>)wrapper.getMessage("m3").get("Annotations");
    assertEquals("Looking into it", ((Map<?, ?>)annotations.get(0)).get("Text"));
    assertEquals("opc_adm", ((Map<?, ?>)annotations.get(1)).get("Author"));
    assertEquals(2, annotations.size());

    // Raising m4 to critical takes the critical count from 2 to 3.
    wrapper.updateMessage("m4", "Disk 99%", "critical");
    assertEquals("Disk 99%", wrapper.getMessage("m4").get("Message_Text"));
    assertEquals("Count:3", wrapper.getCountCriticalMessages());
    // An empty text leaves the stored text unchanged while the severity still changes.
    wrapper.updateMessage("m4", "", "major");
    assertEquals("Disk 99%", wrapper.getMessage("m4").get("Message_Text"));
    assertEquals("major", wrapper.getMessage("m4").get("Severity"));

    // Owning m1 adds it to m2 and m3, giving 3 owned.
    wrapper.ownMessage("m1");
    assertEquals("Count:3", wrapper.getCountOwnedMessages());
    // Toggling the already owned m2 disowns it, and toggling the unowned m4 owns it, leaving m1,
    // m3 and m4.
    wrapper.toggleOwnDisownForMessage("m2");
    assertEquals("no", wrapper.getMessage("m2").get("Owned"));
    wrapper.toggleOwnDisownForMessage("m4");
    assertEquals(Arrays.asList("m1", "m3", "m4"), ids(wrapper.getSortedOwnedMessages(5)));

    // Acknowledging m1 drops it from the active count (4 to 3) and from the critical list. m4 is
    // now major, so m3 is the only critical message left.
    wrapper.acknowledgeMessage("m1");
    assertEquals("Count:3", wrapper.getCountActiveMessages());
    assertEquals(Arrays.asList("m3"), ids(wrapper.getSortedCriticalMessages(5)));
  }

  @Test
  public void credentialsAreValidated() {
    // Valid credentials give null rather than a result value; invalid ones throw.
    assertNull(wrapper.validateCredentials());
    try {
      // Points at the copies that setUp already made, with a password that differs from
      // data/credentials.
      new HPOMUInteractionWrapper(omu.getRoot() + "/bridge", omu.getRoot() + "/call_sqlplus.sh", "opc_adm", "wrong").validateCredentials();
      fail();
    } catch (OMUException e) {
      assertEquals("Invalid Credentials", e.getMessage());
    }
  }

  @Test
  public void errorsAndUnparseableLinesThrow() throws Exception {
    try {
      wrapper.acknowledgeMessage("m9");
      fail();
    } catch (OMUException e) {
      // The bridge's error text for an unknown message is carried in the exception message.
      assertTrue(e.getMessage(), e.getMessage().contains("no active message m9"));
    }
    // The script prints one line that lacks the field format, and setExecutable lets the wrapper
    // run it.
    String garbled = file("garbled", "#!/bin/sh", "echo 'not a field line'");
    new File(garbled).setExecutable(true);
    try {
      // Uses the constructor without the SQL script path, since getMessage goes only through the
      // bridge here.
      new HPOMUInteractionWrapper(garbled, "opc_adm", "pw").getMessage("m1");
      fail();
    } catch (OMUException e) {
      assertTrue(e.getMessage(), e.getMessage().contains("Bridge returned unparseable results: not a field line"));
    }
  }
}
