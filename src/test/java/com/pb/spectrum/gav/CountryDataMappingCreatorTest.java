/*
 * Checks how CountryDataMappingCreator turns SPD root folders into a map from country code to
 * dictionary folders. Each test builds folder trees in a temporary folder and scans them with
 * scanRootDir, passing the selected countries, the qualifier name and a loader over the engine
 * jar.
 */
package com.pb.spectrum.gav;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.pb.spectrum.gav.data.GAVException;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class CountryDataMappingCreatorTest {

  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  /** The folder the build puts the engine stand-ins' jar in. */
  static final String ENGINE_LIB = "target/engine-lib";
  /** A loader like the one the wrapper builds: it finds the engine stand-in. */
  private final ClassLoader engine;

  public CountryDataMappingCreatorTest() throws IOException {
    // The URLClassLoader's parent is the system class loader, so the shared interfaces resolve
    // from the test classpath. Because the path is relative, the tests must run from the project
    // root after the build.
    engine = new URLClassLoader(new URL[] {new File(ENGINE_LIB, "gav-engine-stubs.jar").toURI().toURL()});
  }

  /** Makes a folder with the given files, each "name" (empty) or "name:content". */
  static File folder(File parent, String name, String... files) throws IOException {
    File dir = new File(parent, name);
    dir.mkdirs();
    for (String file : files) {
      // Splitting at the first colon only keeps any later colons in the content; a name without a
      // colon gives an empty file.
      String[] nameAndLine = file.split(":", 2);
      Files.write(new File(dir, nameAndLine[0]).toPath(), nameAndLine.length > 1 ? nameAndLine[1].getBytes() : new byte[0]);
    }
    return dir;
  }

  @Test
  public void mapsSelectedCountriesOfARoot() throws Exception {
    File root = tmp.newFolder("intl");
    File de = folder(root, "de", "dictionarydesc.properties:supportedCountries=DE,AT", "de.adr");
    File fr = folder(root, "fr", "dictionarydesc.properties:supportedCountries=FR", "fr.jdr");
    File world = folder(root, "world", "dictionarydesc.properties:supportedCountries=XWG", "xwg.adr");
    folder(root, "it", "dictionarydesc.properties:supportedCountries=IT");
    folder(root, "lib", "dictionarydesc.properties:supportedCountries=ES", "es.adr");

    CountryDataMappingCreator creator = new CountryDataMappingCreator();
    // Spaces around the commas are allowed, since DE and XWG are found. IT is selected, but its
    // folder holds no .adr or .jdr file; FR has a .jdr file but is not selected.
    creator.scanRootDir(root, "DE , XWG ,IT", "GAV_INTL", engine);
    HashMap<String, List<String>> map = creator.getCountryDictionaryMap();
    assertEquals(Arrays.asList(de.getPath()), map.get("DE"));
    assertEquals(Arrays.asList(world.getPath()), map.get("XWG"));
    assertFalse("not selected", map.containsKey("FR"));
    assertFalse("no .adr or .jdr", map.containsKey("IT"));
    assertEquals("World", creator.getGetCountryCodeMap().get("XWG"));
    assertEquals("Germany", creator.getGetCountryCodeMap().get("DE"));
    assertEquals(4, creator.getGetCountryCodeMap().size());

    // Rescanning the same root with ALL on the same creator adds FR. map was fetched before the
    // rescan, so the test relies on the getter answering the creator's own map. DE still lists its
    // folder only once.
    creator.scanRootDir(root, "ALL", "GAV_INTL", engine);
    assertEquals(Arrays.asList(fr.getPath()), map.get("FR"));
    assertEquals("each folder once", Arrays.asList(de.getPath()), map.get("DE"));
  }

  @Test
  public void usRootWithDpvDbWinsInEitherOrder() throws Exception {
    // dom holds dpv.db and city.dir, while nondom holds only city.dir; the US entry must be the
    // dom path whichever root is scanned first.
    File dom = folder(tmp.getRoot(), "dom", "city.dir", "dpv.db");
    File nonDom = folder(tmp.getRoot(), "nondom", "city.dir");
    assertEquals(Collections.singletonList(dom.getPath()), usPaths(dom, "GAV_US_DOM", nonDom, "GAV_US_NON_DOM"));
    assertEquals(Collections.singletonList(dom.getPath()), usPaths(nonDom, "GAV_US_NON_DOM", dom, "GAV_US_DOM"));
  }

  private List<String> usPaths(File first, String firstQualifier, File second, String secondQualifier) throws Exception {
    CountryDataMappingCreator creator = new CountryDataMappingCreator();
    creator.scanRootDir(first, "US", firstQualifier, engine);
    creator.scanRootDir(second, "US", secondQualifier, engine);
    return creator.getCountryDictionaryMap().get("US");
  }

  @Test(expected = GAVException.class)
  public void firstUsRootWithoutCityDirFails() throws Exception {
    new CountryDataMappingCreator().scanRootDir(folder(tmp.getRoot(), "us", "dpv.db"), "US", "GAV_US_DOM", engine);
  }
}
