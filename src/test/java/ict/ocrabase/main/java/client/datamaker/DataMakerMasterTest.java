/*
 * Runs DataMakerMaster with two clients over ten testA rows. It checks that progress reaches 100
 * and that every row is written exactly once, in order, within each client's half. It also checks
 * that the constructor refuses bad arguments and that deleteFolder removes a nested tree.
 */
package ict.ocrabase.main.java.client.datamaker;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Runs the master as its README command does: the ssh on PATH is stubs/bin/ssh (set for the
 * tests in pom.xml) and hbaseHome is the stand-in stubs/hbase.
 */
public class DataMakerMasterTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private static final String HBASE_HOME = new File("stubs/hbase").getAbsolutePath();

	@Test
	public void clientsShareTheRows() throws IOException {
		DataMakerMaster master = new DataMakerMaster(new String[] { "2", "10", "testA", HBASE_HOME });
		master.startDataMaker();
		master.waitToEnd();
		assertEquals(100, master.getProcess());

		File output = new File(Values.dataOutputPath, "testA");
		String[] files = output.list((dir, name) -> name.startsWith("data-"));
		// The sort puts data-0-0 before data-0-1, so each client's counters are checked in thread
		// order.
		Arrays.sort(files);
		assertArrayEquals(new String[] { "data-0-0", "data-0-1", "data-1-0", "data-1-1" }, files);
		long[] next = { 0, 5 }; // client 0 has rows 0-5, client 1 rows 5-10
		for (String name : files) {
			// Index 5 is the client digit right after "data-", which holds only while client
			// numbers stay single digits.
			int client = name.charAt(5) - '0';
			List<String> rows = Files.readAllLines(new File(output, name).toPath());
			for (String row : rows) {
				assertEquals(next[client]++, DataMakerClientTest.counter(row));
			}
		}
		// Both clients must have written every row of their halves: client 0 ends at 5 and client
		// 1 at 10.
		assertArrayEquals(new long[] { 5, 10 }, next);
	}

	@Test
	public void unknownTypeOrNoClientsFileIsRefused() {
		// The first command names an unknown type. The second points hbaseHome at an empty folder,
		// which has no clients file.
		String[][] commands = { { "2", "10", "testD", HBASE_HOME },
				{ "2", "10", "testA", folder.getRoot().getAbsolutePath() } };
		for (String[] command : commands) {
			try {
				// The constructor must throw IllegalArgumentException; the empty catch marks that
				// as a pass.
				new DataMakerMaster(command);
				fail(Arrays.toString(command));
			} catch (IllegalArgumentException e) {
			}
		}
	}

	@Test
	public void deleteFolderRemovesTheTree() throws IOException {
		File top = folder.newFolder("top");
		new File(top, "sub/subsub").mkdirs();
		new File(top, "file").createNewFile();
		new File(top, "sub/subsub/file").createNewFile();
		// The tree is two folders deep with files at both levels, so removing top needs the files
		// and subfolders removed first.
		DataMakerMaster.deleteFolder(top.getAbsolutePath());
		assertFalse(top.exists());
	}
}
