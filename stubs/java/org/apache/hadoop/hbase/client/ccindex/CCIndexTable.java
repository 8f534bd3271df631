/*
 * Stand-in for the indexed HBase table client, which no registry serves and whose server does not
 * run here. The table is the tab-separated text file <hbase.rootdir>/<tableName>: a first line
 * "row" and the columns as family:qualifier, then one line a row, its key then its values, where
 * an empty value means no cell.
 */
package org.apache.hadoop.hbase.client.ccindex;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.apache.hadoop.conf.Configuration;
import org.apache.hadoop.fs.Path;
import org.apache.hadoop.hbase.KeyValue;
import org.apache.hadoop.hbase.client.Result;
import org.apache.hadoop.hbase.util.Bytes;

public class CCIndexTable {
	// row key -> column (family:qualifier) -> value, both in byte order
	private final TreeMap<byte[], TreeMap<byte[], byte[]>> rows = new TreeMap<byte[], TreeMap<byte[], byte[]>>(
			Bytes.BYTES_COMPARATOR);

	public CCIndexTable(Configuration conf, byte[] tableName) throws IOException {
		Path path = new Path(conf.get("hbase.rootdir"), Bytes.toString(tableName));
		BufferedReader reader = new BufferedReader(new InputStreamReader(path
				.getFileSystem(conf).open(path), "UTF-8"));
		try {
			String line = reader.readLine();
			if (line == null) {
				throw new IOException(path + " has no header line");
			}
			String[] columns = line.split("\t", -1);
			while ((line = reader.readLine()) != null) {
				String[] values = line.split("\t", -1);
				TreeMap<byte[], byte[]> cells = new TreeMap<byte[], byte[]>(Bytes.BYTES_COMPARATOR);
				for (int i = 1; i < values.length && i < columns.length; i++) {
					if (values[i].length() > 0) {
						cells.put(Bytes.toBytes(columns[i]), Bytes.toBytes(values[i]));
					}
				}
				rows.put(Bytes.toBytes(values[0]), cells);
			}
		} finally {
			reader.close();
		}
	}

	/**
	 * Rows where every range of at least one group holds, with the cells of the ranges' base
	 * columns, or all their cells where none are set.
	 */
	public ResultReader MDRQScan(Range[][] ranges) {
		return MDRQScan(ranges, null);
	}

	/**
	 * Rows where every range of at least one group holds, with only the cells of columns.
	 */
	public ResultReader MDRQScan(Range[][] ranges, byte[][] columns) {
		Set<String> wanted = null;
		if (columns != null) {
			wanted = toNames(columns);
		} else {
			for (Range[] group : ranges) {
				for (Range range : group) {
					if (range.getBaseColumns() != null) {
						if (wanted == null) {
							wanted = new HashSet<String>();
						}
						wanted.addAll(toNames(range.getBaseColumns()));
					}
				}
			}
		}

		List<Result> results = new ArrayList<Result>();
		for (Map.Entry<byte[], TreeMap<byte[], byte[]>> row : rows.entrySet()) {
			if (!matches(row.getValue(), ranges)) {
				continue;
			}
			List<KeyValue> kvs = new ArrayList<KeyValue>();
			for (Map.Entry<byte[], byte[]> cell : row.getValue().entrySet()) {
				if (wanted == null || wanted.contains(Bytes.toString(cell.getKey()))) {
					byte[][] column = KeyValue.parseColumn(cell.getKey());
					kvs.add(new KeyValue(row.getKey(), column[0], column[1], cell.getValue()));
				}
			}
			if (!kvs.isEmpty()) {
				Collections.sort(kvs, KeyValue.COMPARATOR);
				results.add(new Result(kvs));
			}
		}
		return new ResultReader(results);
	}

	private static Set<String> toNames(byte[][] columns) {
		Set<String> names = new HashSet<String>();
		for (byte[] column : columns) {
			names.add(Bytes.toString(column));
		}
		return names;
	}

	private static boolean matches(TreeMap<byte[], byte[]> cells, Range[][] ranges) {
		for (Range[] group : ranges) {
			boolean all = true;
			for (Range range : group) {
				byte[] value = cells.get(range.getColumn());
				if (value == null
						|| (range.getStart() != null && Bytes.compareTo(value, range.getStart()) < 0)
						|| (range.getEnd() != null && Bytes.compareTo(value, range.getEnd()) > 0)) {
					all = false;
					break;
				}
			}
			if (all) {
				return true;
			}
		}
		return false;
	}
}
