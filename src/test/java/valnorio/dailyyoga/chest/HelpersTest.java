/*
 * Tests DownloadHelp against a loopback HttpServer that serves 5000 seeded random bytes. The
 * server honours a Range header by answering 206 from that offset, or, when answer is set, sends
 * that status with the whole file. The downloads go where PathManager puts the zh pack, and the
 * home screen is started first so that HomeActvity's netMusic preferences and progress handler
 * exist. The queue test and the file order test do not use the server.
 */
package valnorio.dailyyoga.chest;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The resumable download, the task queue and the file order. */
@RunWith(RobolectricTestRunner.class)
public class HelpersTest {
	/**
	 * Filled from Random(7), so every run serves the same bytes and the saved file can be compared
	 * with them.
	 */
	byte[] source = new byte[5000];
	/**
	 * Holds each Range header the server receives, in order, with null for a request that sent
	 * none.
	 */
	List<String> ranges = new ArrayList<String>();
	/** When set, the server answers with this status and the whole file, whatever the Range. */
	int answer;
	HttpServer server;

	@Before
	public void serve() throws Exception {
		new Random(7).nextBytes(source);
		// Port 0 lets the system pick a free port; helper reads the port back from the server
		// address.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			String range = exchange.getRequestHeaders().getFirst("Range");
			ranges.add(range);
			if (answer != 0) {
				exchange.sendResponseHeaders(answer, source.length);
				exchange.getResponseBody().write(source);
				exchange.close();
				return;
			}
			// Strips every non-digit, so bytes=1800- gives 1800. Without a Range header, from is 0
			// and the whole file goes out with status 200.
			int from = range == null ? 0 : Integer.parseInt(range.replaceAll("\\D", ""));
			// For a request from 1800 this gives bytes 1800-4999/5000, and the body length sent is
			// 3200.
			exchange.getResponseHeaders().add("Content-Range", "bytes " + from + "-" + (source.length - 1) + "/" + source.length);
			exchange.sendResponseHeaders(range == null ? 200 : 206, source.length - from);
			exchange.getResponseBody().write(source, from, source.length - from);
			exchange.close();
		});
		server.start();
	}

	@After
	public void tearDown() {
		server.stop(0);
		AppRun.clean();
	}

	/** Downloads the zh pack's file from the loopback server, named and placed by PathManager. */
	File download(PathManager paths) throws Exception {
		// writeStreamToFile reports success with true; the saved file is then found under the same
		// folder and name.
		assertTrue(helper(paths, paths.FileName + ".zip").writeStreamToFile());
		return new File(paths.FilePath, paths.FileName + ".zip");
	}

	DownloadHelp helper(PathManager paths, String name) throws Exception {
		// Only the path of PathManager's URL is kept, so the request goes to the loopback server's
		// port.
		String url = "http://127.0.0.1:" + server.getAddress().getPort() + new URL(paths.HttpURL).getPath();
		return new DownloadHelp(name, paths.FilePath, url);
	}

	@Test
	public void downloadSavesTheFileKeepsItsSizeAndShowsProgressOnHome() throws Exception {
		HomeActvity home = AppRun.startHome();
		PathManager paths = new PathManager("zh_CN");
		assertEquals("CH-language", paths.FileName);
		File saved = download(paths);
		assertArrayEquals(source, Files.readAllBytes(saved.toPath()));
		// The full size is stored under IntenetSize followed by the file name.
		assertEquals(5000f, HomeActvity.netMusic.getFloat("IntenetSizeCH-language.zip", 0), 0);
		// Runs the progress message that DownloadHelp posted to outHandler. By integer division
		// 5000 bytes show as 4 KB of 4.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(4, ((ProgressBar) home.findViewById(R.id.progressbar)).getMax());
		assertEquals("4/4 KB  0 KB/s", ((TextView) home.findViewById(R.id.downLoadText)).getText().toString());
	}

	/** Starts the home screen with the first 1800 bytes of the zh pack's file already on disk. */
	PathManager homeWithAPart() throws Exception {
		AppRun.startHome();
		PathManager paths = new PathManager("zh_CN");
		new File(paths.FilePath).mkdirs();
		// The partial file is closed before the download opens it, so all 1800 bytes are on disk.
		try (FileOutputStream part = new FileOutputStream(new File(paths.FilePath, paths.FileName + ".zip"))) {
			part.write(source, 0, 1800);
		}
		return paths;
	}

	@Test
	public void downloadResumesFromTheBytesOnDisk() throws Exception {
		PathManager paths = homeWithAPart();
		File saved = download(paths);
		// The final request asks for the rest starting at byte 1800, and the finished file holds
		// all 5000 bytes in order.
		assertEquals("bytes=1800-", ranges.get(ranges.size() - 1));
		assertArrayEquals(source, Files.readAllBytes(saved.toPath()));
		assertEquals(5000f, HomeActvity.netMusic.getFloat("IntenetSizeCH-language.zip", 0), 0);
	}

	@Test
	public void aWholeFileAnswerReplacesThePartAndFailuresReportFalse() throws Exception {
		PathManager paths = homeWithAPart();
		// A 200 answer to a ranged request carries the whole file, so the 1800 bytes already on
		// disk must be replaced, not appended to.
		answer = 200;
		File saved = download(paths);
		// Only one request is made, so a whole-file answer is not followed by a retry.
		assertEquals(1, ranges.size());
		assertArrayEquals(source, Files.readAllBytes(saved.toPath()));
		assertEquals(5000f, HomeActvity.netMusic.getFloat("IntenetSizeCH-language.zip", 0), 0);

		answer = 404;
		// A 404 status makes writeStreamToFile return false.
		assertFalse(helper(paths, "other.zip").writeStreamToFile());
		// a folder stands where the file would go
		new File(paths.FilePath, "folder.zip").mkdirs();
		// The file cannot be opened because a directory stands at that path, and the helper
		// returns false instead of throwing.
		assertFalse(helper(paths, "folder.zip").writeStreamToFile());
	}

	@Test
	public void queueRunsOneTaskAtATimeInOrder() {
		final List<String> ran = new ArrayList<String>();
		final UnSycQueue queue = new UnSycQueue();
		for (final String name : new String[] { "a", "b", "c" }) {
			queue.add(new UnSycTask() {
				public void run(final UnSycQueue unSycQueue) {
					ran.add(name);
					// Each task removes itself later through the main looper, and that removal is
					// what lets the queue run the next task.
					new Handler(Looper.getMainLooper()).post(() -> unSycQueue.remove(this));
				}
			});
		}
		assertEquals(List.of(), ran);
		// Adding runs nothing; once start and update have been called, only a has run.
		queue.start();
		queue.update();
		assertEquals(List.of("a"), ran);
		// Running the one posted removal of a starts b. Idling the looper then runs b's removal,
		// which starts c.
		shadowOf(Looper.getMainLooper()).runOneTask();
		assertEquals(List.of("a", "b"), ran);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(List.of("a", "b", "c"), ran);
	}

	@Test
	public void foldersSortBeforeFilesThenByName() {
		List<FileInfo> files = new ArrayList<FileInfo>();
		List<String> sorted = new ArrayList<String>();
		for (String name : new String[] { "c.xml", "d", "a.xml", "b" }) {
			FileInfo info = new FileInfo();
			// A name without a dot is marked as a folder.
			info.IsDirectory = !name.contains(".");
			info.Name = name;
			files.add(info);
		}
		Collections.sort(files, new FileComparator());
		for (FileInfo info : files) {
			sorted.add(info.Name);
		}
		// Folders come first and then files, each group in name order.
		assertEquals(List.of("b", "d", "a.xml", "c.xml"), sorted);
	}
}
