/*
 * Runs DataMakerClient on a remote host over ssh, as a thread, and tracks how many rows that
 * client still has to write. run starts the remote command with the client index, thread count,
 * row range and test data name, each wrapped in quotes, then reads the child's standard output.
 * "report,<n>" lines update leftLine, and a "final,<n>" line sets it and stops reading. leftLine
 * starts at endRow - startRow and is volatile, so the master polling getLeftLine sees the latest
 * value.
 */
package ict.ocrabase.main.java.client.datamaker;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class DataMakerClientMonitor extends Thread {
	private int clientIndex;
	private int threadNum;
	private String testData;
	private String hbaseHome;
	private long startRow;
	private long endRow;
	private String ip;

	private volatile long leftLine = 0;

	private static final Log LOG = LogFactory.getLog(DataMakerClientMonitor.class);

	public DataMakerClientMonitor(int clientIndex, int threadNum,
			long startRow, long endRow, String testData, String hbaseHome,
			String ip) {
		this.clientIndex = clientIndex;
		this.threadNum = threadNum;
		this.startRow = startRow;
		this.endRow = endRow;
		this.leftLine = this.endRow - this.startRow;
		this.testData = testData;
		this.hbaseHome = hbaseHome;
		this.ip = ip;
	}

	public long getLeftLine() {
		return leftLine;
	}

	@Override
	public void run() {
		Process process = null;
		try {
			Runtime runtime = Runtime.getRuntime();
			String cmd[] = new String[] { "ssh", ip,
					hbaseHome + "/bin/hbase", "-Xmx300m",
					"ict.ocrabase.main.java.client.datamaker.DataMakerClient",
					"\"" + clientIndex + "\"",
					"\"" + threadNum + "\"", "\"" + startRow + "\"",
					"\"" + endRow + "\"", "\"" + testData + "\"" };
			// -Xmx,maxHeapSize
			// -Xms,initialHeapSize
			process = runtime.exec(cmd);
			BufferedReader err = new BufferedReader(new InputStreamReader(
					process.getErrorStream()));
			BufferedReader read = new BufferedReader(new InputStreamReader(
					process.getInputStream()));

			String line = null;

			while ((line = read.readLine()) != null) {
				// Only standard output is parsed. Skipping up to 1000 characters of error output
				// whenever some is ready keeps that pipe draining between output lines.
				if (err.ready()) {
					err.skip(1000L);
				}
				if (line.startsWith("report")) {
					String[] temp = line.split(",");
					// The number after the comma is taken as the count. A malformed line throws,
					// the exception is printed by the catch below, and run ends.
					leftLine = Long.valueOf(temp[1]);
				} else if (line.startsWith("final")) {
					String[] temp = line.split(",");
					leftLine = Long.valueOf(temp[1]);
					break;
				}
			}
			LOG.info("client "+clientIndex+" closed!");
			err.close();
			read.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// destroy also closes the streams that err and read wrap
			if (process != null) {
				process.destroy();
			}
		}
	}
}
