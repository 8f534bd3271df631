/*
 * Base class of the generator threads, holding a client and thread index, a row range and a file
 * system. getLeft returns counterEnd - counterStart, and counterStart is volatile so polling
 * threads read its current value.
 */
package ict.ocrabase.main.java.client.datamaker;

import java.util.Random;

import org.apache.hadoop.fs.FileSystem;

public class DataMakerThread extends Thread {

	protected int clientIndex = 0;
	protected int ThreadNumber = 0;
	protected volatile long counterStart = 0;
	protected long counterEnd = 0;
	protected String dataFilePath = "";
	protected Random random = null;
	protected FileSystem fileSystem = null;

	public long getLeft() {
		return counterEnd - counterStart;
	}

}
