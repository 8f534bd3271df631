/*
 * Stand-in for the ResultReader of the indexed HBase client, which no registry serves: hands out
 * the rows that CCIndexTable.MDRQScan found, one at a time.
 */
package org.apache.hadoop.hbase.client.ccindex;

import java.util.Iterator;
import java.util.List;

import org.apache.hadoop.hbase.client.Result;

public class ResultReader {
	private final List<Result> results;
	private Iterator<Result> iterator = null;

	ResultReader(List<Result> results) {
		this.results = results;
	}

	public void startScan() {
		iterator = results.iterator();
	}

	/**
	 * The next row, or null after the last.
	 */
	public Result next() {
		return iterator.hasNext() ? iterator.next() : null;
	}
}
