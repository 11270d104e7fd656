/*
 * These tests write small DITA maps into a temporary folder and gather the key space from a root
 * map. They check that submaps are read at the point where they are referenced, that the first
 * definition of a key wins, and that targets resolve against the map that defines them. They also
 * cover subject-scheme enumerations and maps that cannot be read.
 */
package ro.dalvetec.ecss.dita.reference.keyref;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.LinkedHashMap;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import ro.dalvetec.ecss.dita.keys.KeysGatherer;
import ro.dalvetec.ecss.dita.reference.keyref.KeysCollector.CollectedKeys;
import ro.dalvetec.exml.workspace.api.editor.page.ditamap.keys.EnumerationDefInfo;

/**
 * The rules the key space is gathered by.
 */
public class KeysCollectorTest {
  /**
   * A new empty folder for each test, so maps with the same names do not clash between tests.
   */
  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  /**
   * @param path A path in the folder.
   * @param body The content of the map.
   * @return The map's URL.
   */
  private URL map(String path, String body) throws Exception {
    // Creates parent folders so paths such as sub/common.ditamap work; the body is wrapped in a
    // map with a DITA Map DOCTYPE.
    File file = new File(folder.getRoot(), path);
    file.getParentFile().mkdirs();
    Files.write(file.toPath(), ("<?xml version='1.0'?>\n<!DOCTYPE map PUBLIC '-//OASIS//DTD DITA Map//EN' 'map.dtd'>\n<map>"
        + body + "</map>").getBytes(StandardCharsets.UTF_8));
    return file.toURI().toURL();
  }

  @Test
  public void submapsAreReadWhereTheyAreReferencedAndTheFirstDefinitionWins() throws Exception {
    // main defines product before the mapref, so a.dita wins over common's b.dita; common defines
    // support before main's later "support version", so support comes from common; more.ditamap is
    // read at its topicref and defines extra before main's late keydef.
    URL main = map("main.ditamap", "<keydef keys='product' href='a.dita'/>"
        + "<mapref href='sub/common.ditamap' format='ditamap'/>"
        + "<keydef keys='support version'><topicmeta/></keydef>"
        + "<topicref href='more.ditamap'/><keydef keys='extra' href='late.dita'/>");
    // common refers back to main, so the gathering must finish despite the cycle.
    map("sub/common.ditamap", "<keydef keys='product' href='b.dita'/><keydef keys='support' href='support.dita'/>"
        + "<mapref href='../main.ditamap'/>");
    map("more.ditamap", "<topicref keys='extra' href='topics/extra.dita#t1'/>");
    LinkedHashMap<String, KeyInfo> keys = KeysGatherer.gatherKeys(main).getKeys();
    // The key order follows the first definitions: a keydef with two keys adds both, and version
    // is new.
    assertEquals(Arrays.asList("product", "support", "version", "extra"), Arrays.asList(keys.keySet().toArray()));
    assertEquals(new URL(main, "a.dita"), keys.get("product").getTarget());
    // support.dita resolves against sub/common.ditamap, where that key is defined.
    assertEquals(new URL(main, "sub/support.dita"), keys.get("support").getTarget());
    assertEquals(new URL(main, "sub/common.ditamap"), keys.get("support").getDefinitionLocation());
    // A keydef without href has no target.
    assertNull(keys.get("version").getTarget());
    assertEquals(new URL(main, "topics/extra.dita#t1"), keys.get("extra").getTarget());
  }

  @Test
  public void enumerationDefinitionsOfASubjectSchemeAreCollected() throws Exception {
    // Nested subjectdefs define os and linux; the enumerationdef binds attribute platform of
    // element p to the subject key os.
    URL scheme = map("scheme.ditamap", "<subjectdef keys='os'><subjectdef keys='linux'/></subjectdef>"
        + "<enumerationdef><elementdef name='p'/><attributedef name='platform'/><subjectdef keyref='os'/></enumerationdef>");
    CollectedKeys collected = KeysGatherer.gatherKeys(map("main.ditamap",
        "<mapref href='scheme.ditamap' format='ditamap'/>"));
    EnumerationDefInfo definition = collected.getEnumerationDefs().iterator().next();
    assertEquals("platform", definition.getAttributeName());
    assertEquals("p", definition.getElementName());
    assertEquals("os", definition.getSubjectKey());
    assertEquals(scheme, definition.getDefinitionLocation());
    // Subject keys also appear as ordinary keys, in document order.
    assertEquals(Arrays.asList("os", "linux"), Arrays.asList(collected.getKeys().keySet().toArray()));
  }

  @Test
  public void anUnreadableSubmapIsSkippedAndAnUnreadableRootMapGivesNoKeys() throws Exception {
    URL main = map("main.ditamap", "<mapref href='missing.ditamap'/><keydef keys='kept' href='k.dita'/>");
    KeysCollector collector = new KeysCollector();
    assertEquals(Arrays.asList("kept"), Arrays.asList(collector.collect(main).getKeys().keySet().toArray()));
    assertEquals(1, collector.getUnreadableMaps().size());
    // The entry only has to start with the URL, so it can carry extra text after it.
    assertTrue(collector.getUnreadableMaps().get(0).startsWith(new URL(main, "missing.ditamap").toString()));
    // A missing root map gives an empty key space instead of an exception.
    assertTrue(KeysGatherer.gatherKeys(new URL(main, "none.ditamap")).getKeys().isEmpty());
  }
}
