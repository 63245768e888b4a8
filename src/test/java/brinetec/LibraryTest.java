/*
 * Checks ActManager and SessionManager against the files that HomeActvity's first-run copy puts
 * under the card folder. Each test first starts the home screen through AppRun, which waits until
 * the copy has finished, and only then builds a manager over those files. After every test
 * AppRun.clean wipes the card folders, so each test reads a fresh copy and not the edits an
 * earlier test saved.
 */
package brinetec;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import valnorio.dailyyoga.chest.AppRun;
import valnorio.dailyyoga.chest.HomeActvity;

/** The act library and the installed sessions, on the home screen's card copy. */
@RunWith(RobolectricTestRunner.class)
public class LibraryTest {

	/**
	 * Runs after every test, so a file that addAct, delete or serializerXMLSave changed is gone
	 * before the next test copies the card again.
	 */
	@After
	public void tearDown() {
		AppRun.clean();
	}

	@Test
	public void actManagerMergesTheCategoriesWithTitlesAndDescribesEachAct() throws Exception {
		HomeActvity home = AppRun.startHome();
		// The constructor fills the static mActCategories list that the loop below reads.
		new ActManager(home);
		List<String> categories = new ArrayList<String>();
		for (ActManager.ActCategories category : ActManager.mActCategories) {
			List<String> acts = new ArrayList<String>(category.mActNameList);
			Collections.sort(acts);
			categories.add(category.mCategories + ":" + category.mTitle + ":" + acts);
		}
		// Both the categories and each category's acts are sorted, so the comparison does not
		// depend on the order in which the library lists them.
		Collections.sort(categories);
		assertEquals(List.of("back:Back bends:[act_3]", "chest:Chest openers:[act_1, act_2, act_4]"), categories);
		assertEquals("Bow", ActManager.getActTitle("act_3", home));
		assertEquals("back", ActManager.getActCategories("act_3", home));
		assertTrue(ActManager.getActInstructions("act_1", home).startsWith("Move into chest opener"));
		// An act name with no entry gives null for its instructions and its category, not an
		// exception.
		assertNull(ActManager.getActInstructions("act_9", home));
		assertNull(ActManager.getActCategories("act_9", home));
		assertNotNull(ActManager.getActIcon("icon_act_3"));
		assertNotNull(ActManager.getCategoriesIcon("back"));
	}

	@Test
	public void addActThenDeleteReturnsTheInstanceCount() throws Exception {
		HomeActvity home = AppRun.startHome();
		File act = new File(AppRun.CARD_FILES, "actions/act_2.xml");
		String before = Files.readString(act.toPath());
		// Two adds take instance_count from 1 to 3. Each delete then takes one off, and after the
		// second delete the file must match its first contents exactly.
		ActManager.addAct("act_2", home);
		ActManager.addAct("act_2", home);
		assertTrue(Files.readString(act.toPath()).contains("instance_count=\"3\""));
		assertTrue(ActManager.delete(home, "act_2"));
		assertTrue(Files.readString(act.toPath()).contains("instance_count=\"2\""));
		ActManager.delete(home, "act_2");
		assertEquals(before, Files.readString(act.toPath()));
	}

	@Test
	public void sessionManagerFindsAnEntryByPackageAndListsTheSessions() throws Exception {
		HomeActvity home = AppRun.startHome();
		SessionManager sessions = new SessionManager();
		// The version and the two entries come from the copied classesmanager.xml that this
		// manager reads.
		assertEquals("1", sessions.versionCode);
		assertEquals(2, sessions.getSessionPragrams().size());
		// The entry keeps every attribute as a pair in file order, not only the package name that
		// the lookup matches on.
		assertEquals(List.of("mPakagename", "valnorio.yogaplug.extra", "mName", "class_g", "state", "installed"),
				attributes(sessions.getSessionPragrams("valnorio.yogaplug.extra")));
		assertNull(sessions.getSessionPragrams("valnorio.yogaplug.none"));
		String[] paths = SessionManager.getSessionPaths(home);
		Arrays.sort(paths);
		assertArrayEquals(new String[] { "class_abs", "class_g" }, paths);
		assertArrayEquals(new String[] { "Chest session", "Extra poses" }, SessionManager.getSessionTitles(home, paths));
		assertNotNull(SessionManager.getSessionIcon("class_g"));
	}

	@Test
	public void sessionManagerSaveThenReloadGivesTheSameEntries() throws Exception {
		AppRun.startHome();
		SessionManager saved = new SessionManager();
		// Saving writes the loaded entries back to the same file. A manager built afterwards must
		// see the same version and the same pairs in the same order.
		assertTrue(saved.serializerXMLSave());
		SessionManager reloaded = new SessionManager();
		assertEquals(saved.versionCode, reloaded.versionCode);
		assertEquals(2, reloaded.getSessionPragrams().size());
		for (int i = 0; i < 2; i++) {
			assertEquals(attributes(saved.getSessionPragrams().get(i)), attributes(reloaded.getSessionPragrams().get(i)));
		}
		// without the file there are no entries
		new File(AppRun.CARD_FILES, "classmanager/classesmanager.xml").delete();
		// With the file deleted, the manager is still built and holds an empty list.
		assertEquals(0, new SessionManager().getSessionPragrams().size());
	}

	/** An entry's attributes as name, value, name, value... */
	static List<String> attributes(SessionPragrams entry) {
		// The pairs are flattened because assertEquals compares String arrays by identity, while
		// lists compare by their contents.
		List<String> flat = new ArrayList<String>();
		for (String[] attribute : entry.mAttributes) {
			flat.addAll(Arrays.asList(attribute));
		}
		return flat;
	}
}
