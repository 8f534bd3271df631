/*
 * Parses a table description into a table name and an ordered list of columns, splitting entries
 * on ";" and fields on ","; for example "t;cf,q,4" gives name "t" and one column cf/q.
 */
package ict.ocrabase.main.java.client.ccindex.dataimport;

import java.util.ArrayList;
import java.util.List;

/**
 * A table described as "table;family,qualifier,length;...": the table name first, then one
 * entry for each column.
 */
public class TableInformation {
	private String tablename = null;
	private List<ColumnInformation> columninfo = new ArrayList<ColumnInformation>();

	public TableInformation(String tableInfo) {
		String[] parts = tableInfo.split(";");
		tablename = parts[0];
		// A description with only a name leaves the list empty, because split drops trailing empty
		// strings, so "t;" is just "t".
		for (int i = 1; i < parts.length; i++) {
			String[] column = parts[i].split(",");
			// Only the first two comma fields are read, so a third (length) field plays no part;
			// an entry with fewer than two fields throws ArrayIndexOutOfBoundsException.
			columninfo.add(new ColumnInformation(column[0], column[1]));
		}
	}

	public String getTablename() {
		return tablename;
	}

	public List<ColumnInformation> getColumninfo() {
		return columninfo;
	}
}
