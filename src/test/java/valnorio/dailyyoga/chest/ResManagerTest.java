/*
 * Exercises the language-pack download that the exercise screen offers under a Chinese default
 * locale. The flow is a confirm dialog, then a zip fetched over HTTP from the base address in the
 * chest.pack.url property and unpacked into ResManager.LOACAL_PATH/CH-language, after which the
 * act cues are read from there. Unless a server is given on the command line, each test serves its
 * own zip from a JDK HttpServer on loopback and points the property at it. A DataSource transform
 * records each file descriptor handed to a player as its resolved path plus offset, so tests can
 * tell whether a cue came from the pack.
 */
package valnorio.dailyyoga.chest;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileDescriptor;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.util.DataSource;

/** The language pack, from the exercise screen, with its server on loopback. */
@RunWith(RobolectricTestRunner.class)
public class ResManagerTest {
	/**
	 * The unpack target folder; the cancel and refusal tests check it against the recorded cue
	 * paths and its own existence.
	 */
	static final File PACK = new File(ResManager.LOACAL_PATH, "CH-language");
	/** A pack server given with -Dchest.pack.url, as the README shows; else the tests serve their own. */
	static final String GIVEN = System.getProperty("chest.pack.url");
	/**
	 * A field initializer runs on each new test instance before setUp, so this holds the default
	 * in force before it is changed and lets tearDown restore it.
	 */
	final Locale locale = Locale.getDefault();
	/** Each cue set on a player, as the file it is read from and the offset. */
	final List<String> cues = new ArrayList<String>();
	HttpServer server;
	ActivityController<ExerciseActvity> controller;
	ExerciseActvity exercise;

	@Before
	public void setUp() {
		// The pack dialog appears under this locale; withTheDefaultLocaleNoDialogShows switches to
		// US to check the opposite case.
		Locale.setDefault(Locale.CHINA);
	}

	@After
	public void tearDown() {
		// onStop releases the tick loop, whose count is static
		if (controller != null) {
			// pause comes before stop to keep the activity lifecycle order.
			controller.pause().stop();
		}
		if (server != null) {
			server.stop(0);
		}
		// Cleared even when it was set from GIVEN, so no later test reads this test's address.
		System.clearProperty("chest.pack.url");
		Locale.setDefault(locale);
		AppRun.clean();
	}

	void serve(int port, byte[] zip) throws Exception {
		// Port 0 lets the OS pick a free port. The retry test passes back the port it saw, so the
		// restarted server answers at the same address.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/CH-language.zip", exchange -> {
			// A positive length sends a fixed-length body of exactly the zip's size rather than a
			// chunked one.
			exchange.sendResponseHeaders(200, zip.length);
			exchange.getResponseBody().write(zip);
			exchange.close();
		});
		server.start();
		// The property holds only the base folder, and only the CH-language.zip context is served.
		// The download therefore works only if the code under test appends that name.
		System.setProperty("chest.pack.url", "http://127.0.0.1:" + server.getAddress().getPort() + "/");
	}

	/** Starts the exercise from the home screen; gives the dialog shown, if any. */
	Dialog startExercise() throws Exception {
		HomeActvity home = AppRun.startHome();
		// Installed before the exercise starts so the very first cue is recorded. The returned
		// string is what Robolectric uses to identify that data source.
		DataSource.setFileDescriptorTransform((fd, offset) -> {
			cues.add(path(fd) + "@" + offset);
			return cues.get(cues.size() - 1);
		});
		controller = AppRun.startExercise(home);
		exercise = controller.get();
		// setup drives create, start and resume; the pack dialog, if one is shown, is the latest
		// dialog after that.
		controller.setup();
		return ShadowDialog.getLatestDialog();
	}

	static String path(FileDescriptor fd) {
		try {
			// FileDescriptor keeps its number in the private field fd. Reflection reads it so that
			// the /proc/self/fd link for that number yields the open file's path. Where that
			// fails, the exception's text is recorded instead.
			Field number = FileDescriptor.class.getDeclaredField("fd");
			number.setAccessible(true);
			return Files.readSymbolicLink(Paths.get("/proc/self/fd/" + number.getInt(fd))).toString();
		} catch (Exception e) {
			return e.toString();
		}
	}

	/** The download and the unpacking run on AsyncTask's own threads. */
	static void waitFor(BooleanSupplier done) throws InterruptedException {
		// Polls up to 1000 times at 10 ms, about ten seconds. Each round idles the main looper so
		// results posted back from the background threads reach the UI.
		for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// Rechecked after the loop so a timeout fails here rather than passing silently.
		assertTrue(done.getAsBoolean());
	}

	static String text(Dialog dialog, int id) {
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}

	String actShown() {
		return ((TextView) exercise.findViewById(R.id.actname)).getText().toString();
	}

	@Test
	public void doneDownloadsAndUnpacksThePackAndTheCuesComeFromIt() throws Exception {
		if (GIVEN == null) {
			// Without a given server, the sample pack is served from loopback on a free port.
			serve(0, Files.readAllBytes(Paths.get("stubs/packs/CH-language.zip")));
		} else {
			System.setProperty("chest.pack.url", GIVEN);
		}
		Dialog dialog = startExercise();
		assertEquals(exercise.getString(R.string.prompt_dialog_massege), text(dialog, R.id.massge));
		dialog.findViewById(R.id.done).performClick();
		// The dialog closing is the signal that both the download and the unpacking finished.
		waitFor(() -> !dialog.isShowing());
		// the sample pack holds copies of the bundled cues
		for (String ogg : exercise.getAssets().list("My Yoga/musics")) {
			byte[] sound = Files.readAllBytes(Paths.get("assets/My Yoga/musics", ogg));
			// Each unpacked .am file must be the matching .ogg preceded by 200 zero bytes. For
			// example, a 5000-byte cue becomes a 5200-byte file whose first 200 bytes are 0.
			byte[] expected = new byte[200 + sound.length];
			System.arraycopy(sound, 0, expected, 200, sound.length);
			assertArrayEquals(expected, Files.readAllBytes(new File(PACK, ogg.replace(".ogg", ".am")).toPath()));
		}
		// The downloaded zip is removed once it has been unpacked.
		assertFalse(new File(ResManager.LOACAL_PATH, "CH-language.zip").exists());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(exercise.getResources().getStringArray(R.array.actnames)[0], actShown());
		// The first cue played must be the pack's start_act_1.am opened at offset 200, past the
		// header. The canonical path matches what /proc reports.
		assertEquals(new File(PACK, "start_act_1.am").getCanonicalPath() + "@200", cues.get(0));
	}

	@Test
	public void withTheServerDownRetryShowsAndThenSucceeds() throws Exception {
		byte[] zip = Files.readAllBytes(Paths.get("stubs/packs/CH-language.zip"));
		serve(0, zip);
		int port = server.getAddress().getPort();
		// Stopping the server at once leaves a known port that refuses connections, so the first
		// attempt fails.
		server.stop(0);
		Dialog dialog = startExercise();
		TextView done = (TextView) dialog.findViewById(R.id.done);
		done.performClick();
		// The done button is enabled again when the attempt ends, here in failure.
		waitFor(() -> done.isEnabled());
		assertEquals(exercise.getString(R.string.initialize_error_net), text(dialog, R.id.massge));
		assertEquals(exercise.getString(R.string.retry), done.getText().toString());
		// Reusing the same port keeps the stored address valid for the retry.
		serve(port, zip);
		done.performClick();
		waitFor(() -> !dialog.isShowing());
		assertTrue(new File(PACK, "start_act_1.am").exists());
	}

	@Test
	public void cancelGoesOnWithoutAPack() throws Exception {
		Dialog dialog = startExercise();
		// No server is started in this test, so only the cancel path can leave the dialog closed.
		dialog.findViewById(R.id.cancal).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(dialog.isShowing());
		assertFalse(PACK.exists());
		assertEquals(exercise.getResources().getStringArray(R.array.actnames)[0], actShown());
		// The first cue must not come from anywhere under the pack folder.
		assertFalse(cues.get(0).contains(ResManager.LOACAL_PATH));
	}

	@Test
	public void anEntryOutsideThePackFolderIsRefused() throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
			zip.putNextEntry(new ZipEntry("start_act_1.ogg"));
			zip.write(new byte[10]);
			// A parent-relative entry that would land beside the pack folder, placed after a valid
			// first entry.
			zip.putNextEntry(new ZipEntry("../x.ogg"));
			zip.write(new byte[10]);
		}
		serve(0, bytes.toByteArray());
		Dialog dialog = startExercise();
		TextView done = (TextView) dialog.findViewById(R.id.done);
		done.performClick();
		waitFor(() -> done.isEnabled());
		assertTrue(dialog.isShowing());
		String[] written = new File(ResManager.LOACAL_PATH).list();
		Arrays.sort(written);
		// Only the zip and the pack folder exist afterwards. Nothing was written beside them, and
		// the zip is kept because unpacking did not complete.
		assertEquals(Arrays.asList("CH-language", "CH-language.zip"), Arrays.asList(written));
		// the unfinished pack is not used, and is offered again on the next start
		dialog.findViewById(R.id.cancal).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(cues.get(0).contains(ResManager.LOACAL_PATH));
		// A stop-restart cycle is enough to bring the offer back, and it must come as a new dialog
		// object.
		controller.pause().stop().restart().resume();
		assertNotSame(dialog, ShadowDialog.getLatestDialog());
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void aZipInsideThePackIsUnpackedIntoItsOwnFolder() throws Exception {
		ByteArrayOutputStream inner = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(inner)) {
			zip.putNextEntry(new ZipEntry("start_act_1.ogg"));
			zip.write(new byte[10]);
		}
		ByteArrayOutputStream outer = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(outer)) {
			zip.putNextEntry(new ZipEntry("more.zip"));
			zip.write(inner.toByteArray());
		}
		serve(0, outer.toByteArray());
		Dialog dialog = startExercise();
		dialog.findViewById(R.id.done).performClick();
		waitFor(() -> !dialog.isShowing());
		// 210 bytes is the 10-byte entry plus the 200-byte header. The file lands in a folder
		// named after the inner zip without its .zip suffix.
		assertEquals(210, new File(PACK, "more/start_act_1.am").length());
		// The inner zip itself is removed once its contents are unpacked.
		assertFalse(new File(PACK, "more.zip").exists());
	}

	@Test
	public void withTheDefaultLocaleNoDialogShows() throws Exception {
		Locale.setDefault(Locale.US);
		// Under the US locale no dialog is shown at all, so the latest dialog is null.
		assertNull(startExercise());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(exercise.getResources().getStringArray(R.array.actnames)[0], actShown());
	}
}
