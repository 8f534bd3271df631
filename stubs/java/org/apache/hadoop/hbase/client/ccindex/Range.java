/*
 * Stand-in for the Range class of the indexed HBase client, which no registry serves: one
 * column's value range for CCIndexTable.MDRQScan, with the members this project calls.
 */
package org.apache.hadoop.hbase.client.ccindex;

import org.apache.hadoop.hbase.util.Bytes;

public class Range {
	private byte[] column = null; // family:qualifier
	private byte[] start = null; // null means no lower bound
	private byte[] end = null; // null means no upper bound
	private byte[][] baseColumns = null;

	public byte[] getColumn() {
		return column;
	}

	public void setColumn(byte[] column) {
		this.column = column;
	}

	public byte[] getStart() {
		return start;
	}

	public void setStart(byte[] start) {
		this.start = start;
	}

	public byte[] getEnd() {
		return end;
	}

	public void setEnd(byte[] end) {
		this.end = end;
	}

	public byte[][] getBaseColumns() {
		return baseColumns;
	}

	public void setBaseColumns(byte[][] baseColumns) {
		this.baseColumns = baseColumns;
	}

	@Override
	public String toString() {
		return Bytes.toString(column) + "[" + (start == null ? "-" : Bytes.toString(start))
				+ "," + (end == null ? "-" : Bytes.toString(end)) + "]";
	}
}
