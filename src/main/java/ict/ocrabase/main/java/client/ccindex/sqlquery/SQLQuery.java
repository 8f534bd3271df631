/*
 * Parses a command of the form SELECT columns FROM table WHERE condition, turns the condition into
 * multi-dimensional scan ranges through ScanOptimize, runs them as an MDRQScan on a CCIndexTable,
 * and returns rows in batches. The constructor fills selectColumns, tableName and queryCondition
 * by calling checkCommand. initQuery must run next so that rangeFixed is set before startQuery
 * opens the scan into queryResult, and next then reads from that reader. main chains these steps,
 * taking the command from args[0] and the batch size from args[1].
 */
package ict.ocrabase.main.java.client.ccindex.sqlquery;

import ict.ocrabase.main.java.client.ccindex.dataimport.ColumnInformation;
import ict.ocrabase.main.java.client.ccindex.dataimport.TableInformation;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.hadoop.hbase.HBaseConfiguration;
import org.apache.hadoop.hbase.KeyValue;
import org.apache.hadoop.hbase.client.Result;
import org.apache.hadoop.hbase.client.ccindex.CCIndexTable;
import org.apache.hadoop.hbase.client.ccindex.Range;
import org.apache.hadoop.hbase.client.ccindex.ResultReader;
import org.apache.hadoop.hbase.util.Bytes;

public class SQLQuery {
	private String[] selectColumns = null; // Store all the Select column data
	private String tableName = null;
	private String queryCondition = null; // store the query conditions
	private ResultReader queryResult = null;
	private List<ColumnInformation> info = null;

	/**
	 * Semicolon-separated description parsed by TableInformation: a table name followed by
	 * family,qualifier,number entries. It is read only to expand "*" into column names in
	 * initQuery.
	 */
	private String tableInfo = "CCIndextestA;cf1,c1,30;cf1,c2,30;cf1,c3,30;"
		+ "cf2,c1,30;cf2,c2,30;cf2,c3,30;"
		+ "cf3,c1,30;cf3,c2,30;cf3,c3,30;"
		+ "cf4,c1,30;cf4,c2,30;cf4,c3,30";

	/**
	 * printRange prints the ranges inside one row joined by && and the rows joined by ||, so each
	 * row is one conjunction and the rows are alternatives.
	 */
	private Range[][] rangeFixed = null; // hbase scan assitant class

	public SQLQuery(String command) throws IOException {
		// 对查询语句进行语法检查
		if (!checkCommand(command)) {
			throw new IOException("Invalid command");
		}
	}

	public boolean checkCommand(String command) {
		// Tokens are split on single spaces, so two spaces in a row produce an empty token that
		// takes a word position.
		String[] args = command.trim().split(" ");

		// 第一个词是Select或SELECT
		if (args[0].compareToIgnoreCase("select") != 0) {
			System.out.println("ERROR! please input only select or SELECT");
			return false;
		}

		// 查找From的位置
		int fromFlag = 0;
		// If FROM is absent, the loop leaves fromFlag equal to args.length. An input of "select
		// from ..." leaves fromFlag at 1, and selectColumns becomes an empty array.
		for (fromFlag = 1; fromFlag < args.length; fromFlag++) {
			if (args[fromFlag].compareToIgnoreCase("from") == 0) {
				break;
			}
		}
		// 没有找到From
		if (fromFlag >= args.length) {
			System.out.println("ERROR! The SQL must contain from or FROM");
			return false;
		}

		// 查找Where的位置
		// 即 from的位置加 2

		if (fromFlag + 2 >= args.length - 1
		        || args[fromFlag + 2].compareToIgnoreCase("where") != 0) {
			// Reached when the token two after FROM is not WHERE, or when no token follows WHERE.
			// For "select a from t where x>1" (6 tokens), fromFlag is 2 and 4 < 5, with args[4] =
			// where, so the check passes.
			System.out.println("ERROR! The SQL must contain where or WHERE "
					+ "and the Query Conditions");
			return false;
		}

		// 存入SelectColumns的信息
		selectColumns = new String[fromFlag - 1];
		// Columns are the raw tokens between SELECT and FROM, so a list written without spaces,
		// such as a,b, stays one token.
		for (int i = 1; i < fromFlag; i++) {
			selectColumns[i - 1] = args[i];
		}

		// 存入TableName的信息	
		tableName = args[fromFlag + 1];

		// 其余的都是QueryCondition的信息
		queryCondition = "";
		// The condition is rebuilt from every token after WHERE, each followed by a space, so the
		// string ends with a trailing space.
		for (int i = fromFlag + 3; i < args.length; i++) {
			queryCondition += args[i] + " ";
		}

		System.out.print("SelectColumns:");
		for (String column : selectColumns) {
			System.out.print(column + "  ");
		}
		System.out.print("\nTableName:");
		System.out.println(tableName);
		System.out.print("QueryCondition:");
		System.out.println(queryCondition);
		return true;
	}

	/**
	 * Builds the scan ranges from queryCondition and sets the columns to read on each range. "*"
	 * means every column listed in tableInfo, and these are set only when tableName matches the
	 * table named there. rangeFixed gets every row of the optimizer result except the last. Returns
	 * null, leaving rangeFixed unset, when the condition cannot be optimized.
	 */
	public Range[][] initQuery() {
		// A new optimizer is built on each call, so no tree state carries over from an earlier
		// query.
		ScanOptimize scanOptimize = new ScanOptimize();
		Range[][] range = scanOptimize.optimizeQuery(queryCondition);
		if (range == null) {
			return null;
		}
		rangeFixed = new Range[range.length - 1][];
		for (int i = 0; i < range.length - 1; i++) {
			rangeFixed[i] = new Range[range[i].length];
			for (int j = 0; j < range[i].length; j++) {

				if (selectColumns.length == 1
				        && selectColumns[0].equals("*")) {

					TableInformation tableinfo = new TableInformation(
							tableInfo);

					if (tableName.equals(tableinfo.getTablename())) {
						info = tableinfo.getColumninfo();
						byte[][] columns = new byte[info.size()][];
						for (int m = 0; m < info.size(); m++) {
							columns[m] = KeyValue.makeColumn(
									info.get(m).getColumnFamily(),
									info.get(m).getColumnQualifier());
						}
						range[i][j].setBaseColumns(columns);
					}
				} else {
					// Each column token becomes its own byte array, used as written.
					range[i][j].setBaseColumns(Bytes
							.toByteArrays(selectColumns));
				}

				// The optimizer's Range objects are stored by reference, so the base columns set
				// above are visible in rangeFixed.
				rangeFixed[i][j] = range[i][j];
			}

		}
		return rangeFixed;
	}

	/**
	 * Needs rangeFixed from initQuery. A "*" scan passes no column list and relies on the base
	 * columns set in initQuery. An IOException is printed and leaves queryResult null, so next
	 * then returns null.
	 */
	public void startQuery() {
		CCIndexTable indexedTable = null;
		try {
			indexedTable = new CCIndexTable(HBaseConfiguration.create(),
					Bytes.toBytes(tableName));

			if (selectColumns != null && selectColumns.length == 1
			        && selectColumns[0].equals("*")) {
				queryResult = indexedTable.MDRQScan(rangeFixed);
			} else {
				queryResult = indexedTable.MDRQScan(rangeFixed, Bytes
						.toByteArrays(selectColumns));
			}
			queryResult.startScan();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns up to recordNum rows as "key=row,family:qualifier=value,..." strings. Once the scan
	 * is exhausted, or was never started because startQuery failed, it returns null rather than an
	 * empty list, which ends the loop in main.
	 */
	public ArrayList<String> next(int recordNum) {
		if (queryResult == null) {
			return null;
		}
		ArrayList<String> resultList = new ArrayList<String>();
		Result result = null;
		String line = null;
		// Stops at recordNum rows, or earlier when the reader returns null.
		for (int i = 0; i < recordNum; i++) {
			if ((result = queryResult.next()) != null) {
				line = "key=" + Bytes.toString(result.getRow());
				List<KeyValue> list = result.list();
				for (KeyValue kv : list) {
					line += ","
					        + Bytes.toString(kv.getFamily())
					        + ":"
					        + Bytes.toString(kv.getQualifier())
					        + "="
					        + Bytes.toString(kv.getValue());
				}
				resultList.add(line);
			} else {
				break;
			}
		}

		if (resultList.size() == 0) {
			return null;
		} else {
			return resultList;
		}
	}

	/**
	 * Prints a newline after the " || " separator between rows. The break on the last row skips
	 * the final increment.
	 */
	public static void printRange(Range[][] range) {
		if (range == null) {
			System.out.printf("After Iptimize ,it is NULL");
			return;
		}

		int i = 0;
		int j = 0;
		for (Range[] r : range) {
			j = 0;
			for (Range ran : r) {
				System.out.print(ran.toString());
				if (j < r.length - 1)
					System.out.print("  &&  ");
				j++;
			}
			if (i < range.length - 1)
				System.out.println("  ||  ");
			else
				break;
			i++;
		}
		System.out.println();
	}

	public static void main(String[] args) throws IOException {
		SQLQuery sqlQuery = new SQLQuery(args[0]);
		Range[][] range = sqlQuery.initQuery();
		SQLQuery.printRange(range);
		if (range == null) {
			return;
		}
		sqlQuery.startQuery();
		// The batch size is passed to each next call, and the loop ends when next returns null.
		int recordNum = Integer.valueOf(args[1]);
		ArrayList<String> resultList = null;

		while ((resultList = sqlQuery.next(recordNum)) != null) {
			for (int i = 0; i < resultList.size(); i++) {
				System.out.println(resultList.get(i));
			}
		}
	}
}
