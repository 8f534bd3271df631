/*
 * Runs SQLQuery end to end against a five-row table that is written once before the tests as a
 * tab-separated file at hbase.rootdir/CCIndextestA, in the layout the CCIndexTable constructor
 * reads, and deleted after them. Each query goes through the constructor, initQuery, startQuery
 * and then next(batch) until null. The collected rows are compared as
 * "key=...,family:qualifier=value" strings. The tests cover and, or, an or whose and group
 * contradicts itself, a malformed condition and commands lacking where or from.
 */
package ict.ocrabase.main.java.client.ccindex.sqlquery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.hadoop.conf.Configuration;
import org.apache.hadoop.fs.FSDataOutputStream;
import org.apache.hadoop.fs.Path;
import org.apache.hadoop.hbase.HBaseConfiguration;
import org.apache.hadoop.hbase.util.Bytes;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class SQLQueryTest {
	private static Configuration conf = HBaseConfiguration.create();
	private static Path table = new Path(conf.get("hbase.rootdir"), "CCIndextestA");

	@BeforeClass
	public static void writeTable() throws IOException {
		FSDataOutputStream out = table.getFileSystem(conf).create(table, true);
		// r5 leaves cf1:c2 empty, which gives that row no cell there, and every row has a cf9:c9
		// cell that no expected result contains.
		out.write(Bytes.toBytes("row\tcf1:c1\tcf1:c2\tcf9:c9\n"
				+ "r1\tn\ty\tx1\n" + "r2\tz\tz\tx2\n" + "r3\ta\tz\tx3\n"
				+ "r4\tp\tb\tx4\n" + "r5\tq\t\tx5\n"));
		out.close();
	}

	@AfterClass
	public static void removeTable() throws IOException {
		table.getFileSystem(conf).delete(table, false);
	}

	private static List<String> query(String command, int batch) throws IOException {
		SQLQuery sqlQuery = new SQLQuery(command);
		sqlQuery.initQuery();
		sqlQuery.startQuery();
		List<String> rows = new ArrayList<String>();
		ArrayList<String> next;
		// A null from next ends the loop, and each batch must hold at most batch rows.
		while ((next = sqlQuery.next(batch)) != null) {
			assertTrue(next.size() <= batch);
			rows.addAll(next);
		}
		return rows;
	}

	@Test
	public void columnsOfTheRowsMatchingAnAnd() throws IOException {
		// With c1 > 'm' and c2 > 'x', r1 (n, y) and r2 (z, z) match; r3 fails on a, r4 on b and r5
		// has no c2. A batch of 1 needs one next call per row.
		assertEquals(Arrays.asList("key=r1,cf1:c1=n", "key=r2,cf1:c1=z"), query(
				"select cf1:c1 from CCIndextestA where cf1:c1 > 'm' and cf1:c2 > 'x'", 1));
	}

	@Test
	public void starSelectsTheColumnsOfTableInfo() throws IOException {
		// The star gives cf1:c1 and cf1:c2 but not cf9:c9, although every row has that cell.
		assertEquals(Arrays.asList("key=r1,cf1:c1=n,cf1:c2=y", "key=r2,cf1:c1=z,cf1:c2=z"),
				query("select * from CCIndextestA where cf1:c1 > 'm' and cf1:c2 > 'x'", 1));
	}

	@Test
	public void orReturnsTheRowsOfBothBranches() throws IOException {
		// r3 matches through c1 = a and r4 through c2 = b; r5 has no c2 cell, so it cannot match
		// the second branch.
		assertEquals(Arrays.asList("key=r3,cf1:c1=a", "key=r4,cf1:c1=p"), query(
				"select cf1:c1 from CCIndextestA where cf1:c1 < 'b' or cf1:c2 < 'c'", 10));
	}

	@Test
	public void contradictoryAndGroupMatchesNoRow() throws IOException {
		// Here "and" binds tighter than "or". The and group asks for c1 above 'o' and below 'b',
		// which no value can meet, so only r2 (c1 = z > 'y') is returned.
		assertEquals(Arrays.asList("key=r2,cf1:c1=z"), query("select cf1:c1 from CCIndextestA "
				+ "where cf1:c1 > 'y' or cf1:c1 > 'o' and cf1:c2 > 'x' and cf1:c1 < 'b'", 10));
	}

	@Test
	public void conditionThatCannotBeOptimizedEndsTheQuery() throws IOException {
		// The two conditions have no and/or between them; the test only requires that main returns
		// without throwing.
		SQLQuery.main(new String[] { "select cf1:c1 from CCIndextestA where cf1:c1 > 'm' cf1:c2 > 'a'", "1" });
	}

	@Test
	public void commandWithoutWhereOrFromIsRefused() {
		for (String command : new String[] { "select cf1:c1 from CCIndextestA",
				"select cf1:c1 CCIndextestA where cf1:c1 > 'm'" }) {
			try {
				// fail runs only if the constructor accepts the command; each refused command must
				// throw IOException("Invalid command").
				new SQLQuery(command);
				fail(command);
			} catch (IOException e) {
				assertEquals("Invalid command", e.getMessage());
			}
		}
	}
}
