/*
 * Runs DataMakerClient with its output sent to a temporary folder and checks how it splits a row
 * range across threads and how each type lays out a line. Values.dataOutputPath is a static shared
 * by every test, so it is saved before each test and restored after it. The arguments are "0", the
 * thread count, the start row, the end row and the type. Each thread writes
 * <type>/data-0-<thread>.
 */
package ict.ocrabase.main.java.client.datamaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class DataMakerClientTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private String outputPath;

	@Before
	public void pointOutputAtFolder() {
		outputPath = Values.dataOutputPath;
		Values.dataOutputPath = folder.getRoot().getAbsolutePath();
	}

	@After
	public void restoreOutput() {
		Values.dataOutputPath = outputPath;
	}

	private void make(String threads, String start, String end, String type) {
		DataMakerClient client = new DataMakerClient(new String[] { "0", threads, start, end, type });
		// startDataMaker must report success before waitToEnd blocks, and after the wait no line
		// may be left to write.
		assertTrue(client.startDataMaker());
		client.waitToEnd();
		assertEquals(0, client.getLeftLine());
	}

	private List<String> lines(String type, int thread) throws IOException {
		return Files.readAllLines(new File(folder.getRoot(), type + "/data-0-" + thread).toPath());
	}

	/** The base-36 counter at the end of the row key, the first field of a testA line. */
	static long counter(String line) {
		String key = line.split("\t")[0];
		// The last six key characters are a base-36 row counter; row 37 is "000011" (1×36 + 1).
		return Long.parseLong(key.substring(key.length() - 6), 36);
	}

	@Test
	public void threadsShareTheRowsAndTheLastTakesTheRemainder() throws IOException {
		make("3", "0", "10", "testA");
		// Ten rows over three threads give each thread 10 / 3 = 3 rows, and the last thread also
		// takes the remainder, so it covers 6 to 10. Each file must hold consecutive counters from
		// its thread's start.
		long[][] shares = { { 0, 3 }, { 3, 6 }, { 6, 10 } };
		for (int thread = 0; thread < 3; thread++) {
			List<String> rows = lines("testA", thread);
			assertEquals(shares[thread][1] - shares[thread][0], rows.size());
			for (int i = 0; i < rows.size(); i++) {
				assertEquals(shares[thread][0] + i, counter(rows.get(i)));
			}
		}
	}

	@Test
	public void unknownTypeStartsNothing() {
		assertFalse(new DataMakerClient(new String[] { "0", "1", "0", "10", "testD" })
				.startDataMaker());
	}

	@Test
	public void rowLayoutOfEachType() throws IOException {
		String time = "\\d{4}\\.\\d\\d\\.\\d\\d_\\d\\d:\\d\\d:\\d\\d";
		// Row 37 makes every key carry the counter 000011. In testC, the backreference \1 requires
		// the third field to repeat the key up to ".com".
		String[][] layouts = {
				{ "testA", "[0-9a-z]{24}000011(\t[0-9a-z]{30}){12}" },
				{ "testB", "[0-9a-z]{5}000011~[a-z]{5}\\.com~\\d{4}\t" + time + "\t[0-9a-z]{500}" },
				{ "testC", "([0-9a-z]{5}000011~[a-z]{5}\\.com)~\\d{4}\t" + time
						+ "\t\\1\t[0-9a-z]{1000}" } };
		for (String[] layout : layouts) {
			// Start 37 and end 38 make exactly one row.
			make("1", "37", "38", layout[0]);
			List<String> rows = lines(layout[0], 0);
			assertEquals(1, rows.size());
			assertTrue(layout[0] + ": " + rows.get(0), rows.get(0).matches(layout[1]));
		}
	}
}
