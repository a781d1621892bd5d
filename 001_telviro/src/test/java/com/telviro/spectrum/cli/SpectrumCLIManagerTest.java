/*
 * Tests SpectrumCLIManager.querySpectrum, which runs a command in a folder and turns each output
 * line into an object of the named record class. setUp copies the show script into a temporary
 * folder and writes one "|"-separated data file per record kind under data/, then points the
 * manager at that folder. Other tests build record objects straight from space-padded strings to
 * check equality, hashing and flag lists.
 */
package com.telviro.spectrum.cli;

import static org.junit.Assert.*;

import com.telviro.spectrum.data.SpectrumAlarm;
import com.telviro.spectrum.data.SpectrumAssociation;
import com.telviro.spectrum.data.SpectrumEnumeration;
import com.telviro.spectrum.data.SpectrumInheritance;
import com.telviro.spectrum.data.SpectrumModel;
import com.telviro.spectrum.data.SpectrumRule;
import com.telviro.spectrum.data.SpectrumType;
import com.telviro.spectrum.exception.SpectrumException;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** SpectrumCLIManager running the stand-in show command, copied with test data into a temporary folder. */
public class SpectrumCLIManagerTest {

  @Rule
  public TemporaryFolder cli = new TemporaryFolder();

  private SpectrumCLIManager manager;

  @Before
  public void setUp() throws Exception {
    File show = new File(cli.getRoot(), "show");
    // The path is relative to the working directory. COPY_ATTRIBUTES keeps the file's permissions,
    // including execute, so the copy can run.
    Files.copy(new File("../stubs/spectrum/show").toPath(), show.toPath(), StandardCopyOption.COPY_ATTRIBUTES);
    cli.newFolder("data");
    // Twelve fields, read back in the same order by eachRecordClassReadsItsColumns.
    data("alarms", "0x1|12/01/2026|09:30:00|0x10301|0x1000a1|core-router-1|Rtr_Cisco|CRITICAL|Y|N|ops|Device down");
    data("associations", "0x1000a1|core-router-1|Is_Adjacent_To|0x1000a2|Edge-Switch-7");
    data("enumerations", "0x11f4e|Critical|3");
    data("inheritance", "0x21000e|Rtr_Cisco|V,I|Rtr_Generic");
    // The second model has only two fields, which shortLinesGiveEmptyTrailingFields reads.
    data("models", "0x1000a1|core-router-1|0x21000e|Rtr_Cisco", "0x1000a2|Edge-Switch-7");
    data("rules", "0x21000e|Rtr_Cisco|0x210016|SwCat");
    data("types", "0x210016|SwCat|V,I,D");
    manager = new SpectrumCLIManager(cli.getRoot().getPath());
  }

  private void data(String kind, String... records) throws Exception {
    // Each record becomes one line of the file.
    Files.write(new File(cli.getRoot(), "data/" + kind).toPath(), Arrays.asList(records));
  }

  /**
   * The class is passed by fully qualified name; the first record must be an instance of it.
   */
  private Object first(String kind, Class<?> type) throws SpectrumException {
    List<?> records = manager.querySpectrum("show " + kind, type.getName());
    assertTrue(type.isInstance(records.get(0)));
    return records.get(0);
  }

  @Test
  public void eachRecordClassReadsItsColumns() throws Exception {
    SpectrumAlarm alarm = (SpectrumAlarm)first("alarms", SpectrumAlarm.class);
    assertEquals(Arrays.asList("0x1", "12/01/2026", "09:30:00", "0x10301", "0x1000a1", "core-router-1", "Rtr_Cisco", "CRITICAL",
        "Y", "N", "ops", "Device down"), Arrays.asList(alarm.getId(), alarm.getDate(), alarm.getTime(), alarm.getCauseId(),
        alarm.getHandle(), alarm.getName(), alarm.getTypeName(), alarm.getSeverity(), alarm.getAck(), alarm.getStale(),
        alarm.getAssignment(), alarm.getStatus()));
    SpectrumAssociation association = (SpectrumAssociation)first("associations", SpectrumAssociation.class);
    // toString joins the fields with single spaces.
    assertEquals("0x1000a1 core-router-1 Is_Adjacent_To 0x1000a2 Edge-Switch-7", association.toString());
    assertEquals("Is_Adjacent_To", association.getRelation());
    SpectrumEnumeration enumeration = (SpectrumEnumeration)first("enumerations", SpectrumEnumeration.class);
    assertEquals("0x11f4e Critical 3", enumeration.toString());
    SpectrumInheritance inheritance = (SpectrumInheritance)first("inheritance", SpectrumInheritance.class);
    assertEquals("0x21000e Rtr_Cisco V,I Rtr_Generic", inheritance.toString());
    assertEquals("Rtr_Generic", inheritance.getInheritance());
    assertEquals("0x1000a1 core-router-1 0x21000e Rtr_Cisco",
        first("models", SpectrumModel.class).toString());
    SpectrumRule rule = (SpectrumRule)first("rules", SpectrumRule.class);
    assertEquals("0x210016", rule.getRemoteHandle());
    assertEquals("SwCat", rule.getRemoteName());
    assertEquals("0x210016 SwCat V,I,D", first("types", SpectrumType.class).toString());
  }

  @Test
  public void shortLinesGiveEmptyTrailingFields() throws Exception {
    SpectrumModel model = (SpectrumModel)manager.querySpectrum("show models", SpectrumModel.class.getName()).get(1);
    assertEquals("Edge-Switch-7", model.getName());
    // Missing columns come back as "" rather than null.
    assertEquals("", model.getTypeHnd());
    assertEquals("", model.getTypeName());
  }

  /**
   * With no class, nothing is parsed and an empty list returns. The 2000 identical lines check
   * that a large output still lets the call return within the 60-second limit.
   */
  @Test(timeout = 60000)
  public void withoutClassTheCommandOnlyRuns() throws Exception {
    assertEquals(0, manager.querySpectrum("show models", null).size());
    String[] models = new String[2000];
    Arrays.fill(models, "0x1000a1|core-router-1|0x21000e|Rtr_Cisco");
    data("models", models);
    assertEquals(0, manager.querySpectrum("show models", null).size());
  }

  @Test
  public void failuresThrowSpectrumException() throws Exception {
    try {
      manager.querySpectrum("show nothing", SpectrumType.class.getName());
      fail();
    } catch (SpectrumException e) {
      // Spaces are removed so the check ignores how the usage text is spaced.
      assertTrue(e.getMessage(), e.getMessage().replace(" ", "").contains("usage:showalarms|associations|"));
    }
    try {
      // A class name that does not load gives a SpectrumException whose cause is
      // ClassNotFoundException.
      manager.querySpectrum("show models", "com.telviro.spectrum.data.SpectrumDevice");
      fail();
    } catch (SpectrumException e) {
      assertTrue(e.getCause() instanceof ClassNotFoundException);
    }
  }

  private static void assertEqualAndHashedAlike(Object one, Object other) {
    assertEquals(one, other);
    // HashSet.contains checks hashCode before equals, so this fails when equal objects hash
    // differently.
    assertTrue(new HashSet<Object>(Arrays.asList(one)).contains(other));
  }

  @Test
  public void equalityComparesTheKeyFieldsIgnoringCase() {
    SpectrumAlarm alarm = new SpectrumAlarm("0xAB       12/01/2026");
    // Alarms compare on the id with case ignored; the differing dates do not count.
    assertEqualAndHashedAlike(alarm, new SpectrumAlarm("0xab       01/01/2020"));
    assertFalse(new SpectrumAlarm("").equals(new SpectrumAlarm("0xab")));
    String association = "0x1         model-a           relation-a                       ";
    // Associations compare all but the first handle, with case ignored: 0x1 against 0x2 still
    // match, and 0xFF matches 0xff.
    assertEqualAndHashedAlike(new SpectrumAssociation(association + "0xFF"), new SpectrumAssociation("0x2" + association.substring(3) + "0xff"));
    assertFalse(new SpectrumAssociation(association + "0x1").equals(new SpectrumAssociation(association + "0x2")));
    // Enumerations compare with case ignored, but a different value (0 against 1) makes them
    // unequal.
    assertEqualAndHashedAlike(new SpectrumEnumeration("0x1         NORMAL                            0"), new SpectrumEnumeration("0X1         normal                            0"));
    assertFalse(new SpectrumEnumeration("0x1         normal                            0").equals(new SpectrumEnumeration("0x1         normal                            1")));
    assertEqualAndHashedAlike(new SpectrumInheritance("0x1         Rtr"), new SpectrumInheritance("0x2         RTR"));
    assertEqualAndHashedAlike(new SpectrumModel("0x1         Router-1"), new SpectrumModel("0x2         router-1"));
    assertFalse(new SpectrumModel("0x1         router-1").equals(new SpectrumModel("0x1         router-2")));
    // Rules compare both handles with case ignored; the differing names in between do not count.
    assertEqualAndHashedAlike(new SpectrumRule("0xA         local             0xB         x"), new SpectrumRule("0xa         other             0xb         y"));
    assertFalse(new SpectrumRule("0xA         local             0xB").equals(new SpectrumRule("0xA         local             0xC")));
    assertEqualAndHashedAlike(new SpectrumType("0x1         SwCat"), new SpectrumType("0x2         swcat"));
  }

  @Test
  public void flagsAreSplitOnCommas() {
    assertEquals(Arrays.asList("V", "I"), new SpectrumInheritance("0x1         Rtr               V,I          Rtr_Generic").getFlagList());
    // With no flag column, the list holds one empty string.
    assertEquals(Arrays.asList(""), new SpectrumInheritance("0x1         Rtr").getFlagList());
    assertEquals(Arrays.asList("V", "I", "D"), new SpectrumType("0x1         Rtr               V,I,D").getFlagList());
  }
}
