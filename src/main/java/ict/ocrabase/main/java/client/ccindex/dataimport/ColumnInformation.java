/*
 * Holds one column's family and qualifier, each encoded once by the constructor with
 * Bytes.toBytes; both getters return those same arrays, so callers share them.
 */
package ict.ocrabase.main.java.client.ccindex.dataimport;

import org.apache.hadoop.hbase.util.Bytes;

/**
 * One column of a TableInformation: its family and qualifier.
 */
public class ColumnInformation {
	private byte[] columnFamily = null;
	private byte[] columnQualifier = null;

	public ColumnInformation(String family, String qualifier) {
		columnFamily = Bytes.toBytes(family);
		columnQualifier = Bytes.toBytes(qualifier);
	}

	public byte[] getColumnFamily() {
		return columnFamily;
	}

	public byte[] getColumnQualifier() {
		return columnQualifier;
	}
}
