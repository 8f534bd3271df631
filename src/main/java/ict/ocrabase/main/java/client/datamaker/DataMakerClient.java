/*
 * Runs on one client machine: splits the row range from startRow to endRow among worker threads of
 * the test data type chosen by name, starts them, and reports progress on standard output. main
 * builds the client from five arguments and starts the threads. Then, once a second, it prints
 * "report,<left>" with the rows still to write, until no thread is alive, and finishes with
 * "final,<left>". DataMakerClientMonitor parses exactly these lines over ssh. startDataMaker must
 * run before waitToEnd, isEnd or getLeftLine, since they read makerThread.
 */
package ict.ocrabase.main.java.client.datamaker;

import java.io.IOException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.hadoop.conf.Configuration;
import org.apache.hadoop.fs.FileSystem;
import org.apache.hadoop.fs.Path;
import org.apache.hadoop.hbase.HBaseConfiguration;

public class DataMakerClient {
	//info
	private String testData = "";
	private int leftLine = 0;
	private int totalThread = 1;

	private DataMakerThread[] makerThread = null;
	private long totalRecord = 100000;
	private long startRow;
	private long endRow;
	private int clientIndex = 0;

	//hadoop
	private Configuration conf = null;
	private FileSystem fileSystem = null;

	//status 
	public static int precent = 0;
	public static boolean busy = false;

	private static final Log LOG = LogFactory.getLog(DataMakerClient.class
			.getName());

	/**
	 * Loads the HBase configuration and the file system of hbase.rootdir. A failure becomes an
	 * IllegalStateException, so no client exists without a file system.
	 */
	public DataMakerClient() {
		testData = Values.testDataList[0];
		leftLine = 0;
		totalThread = 4;
		totalRecord = 100000;
		conf = HBaseConfiguration.create();
		try {
			fileSystem = new Path(conf.get("hbase.rootdir"))
					.getFileSystem(conf);
		} catch (IOException e) {
			e.printStackTrace();
			throw new IllegalStateException("fileSystem error", e);
		}
	}

	/**
	 * Argument order is client index, thread count, startRow, endRow and test data name.
	 * totalRecord becomes endRow - startRow.
	 */
	public DataMakerClient(String[] command) {
		this();
		if (command.length != 5) {
			LOG.error(command + " length is not 5!");
			throw new IllegalArgumentException(command + " length is not 5!");
		}

		clientIndex =Integer.valueOf(command[0]);
		totalThread = Integer.valueOf(command[1]);
		startRow = Long.valueOf(command[2]);
		endRow = Long.valueOf(command[3]);
		testData = command[4].trim();
		totalRecord = endRow - startRow;
	}

	public boolean startDataMaker() {
		if (testData.equals(Values.testDataList[0])) {
			makerThread = new TestAThread[totalThread];
			// For example, with totalRecord 10 and 4 threads, average is 2. Threads 0 to 2 get
			// start+0..2, start+2..4 and start+4..6, and the last thread gets start+6..10, which
			// absorbs the remainder.
			long average = totalRecord / totalThread;
			for (int i = 0; i < totalThread; i++) {
				if (i != totalThread - 1) {
					makerThread[i] = new TestAThread(clientIndex,i, startRow
							+ i * average, startRow + (i + 1) * average,
							fileSystem);
				} else {
					makerThread[i] = new TestAThread(clientIndex,i, startRow
							+ i * average, startRow + totalRecord, fileSystem);
				}
			}
			for (Thread current : makerThread) {
				current.start();
			}
			return true;
		} else if (testData.equals(Values.testDataList[1])) {
			makerThread = new TestBThread[totalThread];
			long average = totalRecord / totalThread;
			for (int i = 0; i < totalThread; i++) {
				if (i != totalThread - 1) {
					makerThread[i] = new TestBThread(clientIndex,i, startRow
							+ i * average, startRow + (i + 1) * average,
							fileSystem);
				} else {
					makerThread[i] = new TestBThread(clientIndex,i, startRow
							+ i * average, startRow + totalRecord, fileSystem);
				}
			}
			for (Thread current : makerThread) {
				current.start();
			}
			return true;
		} else if (testData.equals(Values.testDataList[2])) {
			makerThread = new TestCThread[totalThread];
			long average = totalRecord / totalThread;
			for (int i = 0; i < totalThread; i++) {
				if (i != totalThread - 1) {
					makerThread[i] = new TestCThread(clientIndex,i, startRow
							+ i * average, startRow + (i + 1) * average,
							fileSystem);
				} else {
					makerThread[i] = new TestCThread(clientIndex,i, startRow
							+ i * average, startRow + totalRecord, fileSystem);
				}
			}
			for (Thread current : makerThread) {
				current.start();
			}
			return true;
		} else {
			// error
			LOG.error(new IllegalArgumentException("There is not such test data type!"));
			return false;
		}
	}

	public void waitToEnd() {
		for (Thread current : makerThread) {
			try {
				current.join();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	public boolean isEnd() {
		for (Thread current : makerThread) {
			if (current.isAlive())// check the flow
				return false;
		}
		return true;
	}

	/**
	 * Sums each thread's remaining count, recomputed on every call rather than accumulated.
	 */
	public int getLeftLine() {
		leftLine = 0;
		for (int i = 0; i < makerThread.length; i++) {
			leftLine += makerThread[i].getLeft();
			LOG.info("Client "+clientIndex+",Thread "+i+"-----left="+makerThread[i].getLeft());
		}


		return leftLine;
	}

	public static void main(String[] args) {

		DataMakerClient maker = new DataMakerClient(args);
		maker.startDataMaker();
		long left = 0;
		
		while (!maker.isEnd()) {
			left = maker.getLeftLine();
			System.out.println("report,"+left);
			LOG.info("report,"+left);
			try {
				Thread.sleep(1000L);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		
		// Read once more after every thread has ended, so the final line carries the end state.
		left = maker.getLeftLine();
		System.out.println("final,"+left);
		LOG.info("final,"+left);
		System.out.flush();
	}
}
