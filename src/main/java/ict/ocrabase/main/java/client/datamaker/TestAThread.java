/*
 * Writes one tab-separated text file of synthetic rows to a Hadoop file system, one row for each
 * counter value from counterStart up to but excluding counterEnd. Each row starts with a
 * 30-character key: 24 random base-36 characters, then the counter as 6 base-36 digits. Twelve
 * tab-led columns of 30 random characters follow the key. run advances counterStart once per row,
 * so getLeft reports how many rows are still to be written.
 */
package ict.ocrabase.main.java.client.datamaker;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Random;

import org.apache.hadoop.fs.FSDataOutputStream;
import org.apache.hadoop.fs.FileSystem;
import org.apache.hadoop.fs.Path;
import org.apache.hadoop.io.IOUtils;

public class TestAThread extends DataMakerThread {
	private int tailLength = 6;
	// rowkey(e.g. 001eoh6o), tail length indicate the last length of
	// this rowkey
	private int totalLength = 30;
	private String dataFilePath = "";
	private int columnNumber = 12;

	public TestAThread(int clientIndex, int ThreadNumber, long counterStart,
			long counterEnd, FileSystem fileSystem) {
		this.clientIndex = clientIndex;
		this.ThreadNumber = ThreadNumber;
		this.counterStart = counterStart;
		this.counterEnd = counterEnd;
		// For client 2, thread 3 this is /ccindex/testA/data-2-3, and the create call in run
		// overwrites any existing file there.
		dataFilePath = Values.dataOutputPath + "/testA/" + "data-"
				+ this.clientIndex + "-" + this.ThreadNumber;
		random = new Random();
		this.fileSystem = fileSystem;
	}

	@Override
	public void run() {
		FSDataOutputStream output = null;
		try {
			output = fileSystem.create(new Path(
					dataFilePath), true, 1024 * 64 * 16);
			long counter = 0L;
			int result[] = new int[tailLength];
			int orginallength = Values.orginal.length;
			StringBuilder line = new StringBuilder(1000);
			while (counterStart < counterEnd) {
				// #########add rowkey##############
				line.setLength(0);

				for (int i = 0; i < totalLength - tailLength; i++) {
					line.append(Values.orginal[random.nextInt(orginallength)]);

				}
				counter = counterStart;
				// convert counter to 36 based number
				for (int i = 0; i < tailLength; i++) {
					// The least significant digit goes to result[0], e.g. counter 37 gives result
					// {1,1,0,0,0,0}, which the next loop writes reversed as "000011"; counters of
					// 36^6 or more lose their high digits.
					result[i] = (int) (counter % 36);
					counter /= 36;
				}
				for (int i = result.length - 1; i >= 0; i--) {
					line.append(Values.orginal[result[i]]);
				}
				counterStart++;
				// #########rowkey finish##############

				// #############cf##############
				for (int j = 0; j < columnNumber; j++) {
					line.append('\t');
					for (int k = 0; k < totalLength; k++) {
						line.append(Values.orginal[random
								.nextInt(orginallength)]);
					}
				}
				line.append("\n");
				output.write(line.toString().getBytes());

			}
			output.flush();
			output.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
			// a write that failed partway leaves the stream open
			IOUtils.closeStream(output);
		}
	}

	@Override
	public long getLeft() {
		// This is the count of rows not yet written, and it falls to zero once run finishes its
		// range.
		return counterEnd - counterStart;
	}

}
