/*
 * Coordinates data generation across machines. It reads client hosts from the clients file under
 * the HBase home, splits totalRecord rows among them, and starts one DataMakerClientMonitor per
 * host, each running a DataMakerClient over ssh. The four-argument constructor sets the thread
 * count per client, total rows, test data type and HBase home, loads the host list, and recreates
 * the output directory for that data type. main then calls startDataMaker and polls getProcess
 * once a second until every monitor thread has ended, logging percent done and total time.
 */
package ict.ocrabase.main.java.client.datamaker;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.hadoop.conf.Configuration;
import org.apache.hadoop.fs.FileSystem;
import org.apache.hadoop.fs.Path;
import org.apache.hadoop.hbase.HBaseConfiguration;

public class DataMakerMaster {
	//info
	private String testData = "";
	private int process = 0;
	private int totalThread = 1;


	private DataMakerClientMonitor[] client = null;
	private long totalRecord = 100000;

	//hadoop
	private Configuration conf = null;
	private FileSystem fileSystem = null;

	//status 
	public static int precent = 0;
	public static boolean busy = false;

	private String hbaseHome = null;

	private ArrayList<String> clientIP;

	private static final Log LOG = LogFactory.getLog(DataMakerMaster.class
			.getName());

	public DataMakerMaster() {
		testData = Values.testDataList[0];
		process = 0;
		totalThread = 4;
		totalRecord = 100000;
		// Replaced by command[3] in the argument constructor.
		hbaseHome = "/opt/ccindex/hbase-0.90.2-ccindex/";
		clientIP = new ArrayList<String>();
		conf = HBaseConfiguration.create();
		try {
			fileSystem = new Path(conf.get("hbase.rootdir"))
					.getFileSystem(conf);
			System.out.println(fileSystem.getHomeDirectory());
			System.out.println(fileSystem.exists(new Path("/ccindex")));
		} catch (IOException e) {
			e.printStackTrace();
			throw new IllegalStateException("fileSystem error", e);
		}
	}

	/**
	 * Argument order is threads per client, total rows, test data name and HBase home.
	 */
	public DataMakerMaster(String[] command) {
		this();
		if (command.length != 4) {
			LOG.error(new IllegalArgumentException(command + " length is not 4!"));
			throw new IllegalArgumentException(command + " length is not 4!");
		}

		totalThread = Integer.valueOf(command[0]);
		totalRecord = Long.valueOf(command[1]);
		if (!setTestData(command[2])) {
			LOG.error("Test data type error!");
			throw new IllegalArgumentException("Test data type error!");
		}
		hbaseHome = command[3].trim();
		// A trailing slash is removed so that paths such as hbaseHome + "/conf/clients" and
		// "/bin/hbase" get a single separator.
		if (hbaseHome.endsWith("/")) {
			hbaseHome = hbaseHome.substring(0, hbaseHome.length() - 1);
		}

		if (!getClient()) {
			LOG.error(new IllegalArgumentException("Get client information failed!"));
			throw new IllegalArgumentException("Get client information failed!");
		}

		// One monitor slot per host line read by getClient.
		client = new DataMakerClientMonitor[clientIP.size()];
		Path path = new Path(Values.dataOutputPath + "/" + testData);
		try {
			// The output directory for this data type is deleted recursively and recreated, so
			// each run starts empty. An IOException here is only logged, and construction
			// continues.
			if (fileSystem.exists(path)) {
				fileSystem.delete(path, true);
			}
			fileSystem.mkdirs(path);
		} catch (IOException e) {
			LOG.error("fileSystem error", e);
			e.printStackTrace();
		}
	}

	public boolean setTestData(String testData) {

		// Only an exact match with a Values.testDataList entry is accepted. Null or empty input
		// fails first.
		if (testData == null || testData.equals("")) {
			LOG.error(new IllegalArgumentException(testData + ":testData is invalid"));
			return false;
		}

		for (String temp : Values.testDataList) {
			if (temp.equals(testData)) {
				this.testData = testData;
				return true;
			}
		}

		LOG.error(new IllegalArgumentException(
				"There is not any data type in testDataList matching with "
						+ testData));

		return false;
	}

	public boolean getClient() {
		Runtime runtime = Runtime.getRuntime();
		Process process = null;
		try {
			// Each line the command prints, including a blank one, becomes one host entry in
			// order, and the index of that entry becomes the client index.
			process = runtime.exec("cat " + hbaseHome
					+ "/conf/clients");
			process.waitFor();

			BufferedReader read = new BufferedReader(new InputStreamReader(
					process.getInputStream()));

			String line = null;
			while ((line = read.readLine()) != null) {
				clientIP.add(line);
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			// destroy also closes the streams that read wraps
			if (process != null) {
				process.destroy();
			}
		}

		// No hosts means failure, which makes the constructor throw.
		if (clientIP.size() == 0) {
			return false;
		}
		return true;
	}

	/**
	 * Recursively deletes a local directory: subdirectories are emptied first, then each entry and
	 * the directory itself are deleted. Anything that is not an existing directory is left alone.
	 */
	public static void deleteFolder(String filepath) {
		File f = new File(filepath);
		if (f.exists() && f.isDirectory()) {
			if (f.listFiles().length == 0) {
				f.delete();
			} else {
				File delFile[] = f.listFiles();
				int i = f.listFiles().length;
				for (int j = 0; j < i; j++) {
					if (delFile[j].isDirectory()) {
						deleteFolder(delFile[j].getAbsolutePath());
					}
					delFile[j].delete();
				}
				f.delete();
			}
		}
	}

	public boolean startDataMaker() {
		// For example, with 10 rows and 3 hosts, average is 3, so the clients get 0..3, 3..6 and
		// 6..10, with the last host taking the remainder.
		long average = totalRecord / clientIP.size();

		for (int i = 0; i < client.length; i++) {

			if (i != client.length - 1) {
				client[i] = new DataMakerClientMonitor(i, totalThread,
						i * average, (i + 1) * average, testData, hbaseHome,
						clientIP.get(i));
			} else {
				client[i] = new DataMakerClientMonitor(i, totalThread,
						i * average, totalRecord, testData, hbaseHome,
						clientIP.get(i));

			}
		}

		for (int i = 0; i < client.length; i++) {
			client[i].start();
		}

		return true;

	}

	public void waitToEnd() {
		for (Thread current : client) {
			try {
				current.join();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	public boolean isEnd() {
		for (Thread current : client) {
			if (current.isAlive())// check the flow
				return false;
		}
		return true;
	}

	public int getProcess() {
		long left = 0;
		for (int i = 0; i < client.length; i++) {
			left += client[i].getLeftLine();
			LOG.info("Client " + i + "-----left=" + client[i].getLeftLine());
		}
		// Percent done from the summed remaining rows. For example, totalRecord 100000 with 25000
		// left gives 75. The result is also stored in the static precent.
		process = precent = (int) ((100 * (totalRecord - left)) / totalRecord);
		return process;
	}

	public static void main(String[] args) {
		long time = System.currentTimeMillis();
		DataMakerMaster maker = new DataMakerMaster(args);
		maker.startDataMaker();

		while (!maker.isEnd()) {
			LOG.info("progress=" + maker.getProcess() + "%");
			try {
				Thread.sleep(1000L);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		// Logged once more after all monitors end, so the last value reflects each final report.
		LOG.info("progress=" + maker.getProcess() + "%");
		LOG.info("total time=" + (System.currentTimeMillis() - time) / 1000
				+ " s");
	}
}
