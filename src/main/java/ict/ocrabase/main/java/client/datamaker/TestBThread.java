/*
 * Writes one text file of synthetic rows to a Hadoop file system under testB beneath
 * Values.dataOutputPath, one row per counter value in [counterStart, counterEnd). Each row's key
 * joins three parts with '~': 5 random base-36 characters plus the counter as 6 base-36 digits, a
 * five-letter .com domain, and a zero-padded four-digit number. A tab, a timestamp, another tab
 * and 500 random base-36 characters follow the key. getLeft counts the rows run has not yet
 * written.
 */
package ict.ocrabase.main.java.client.datamaker;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Random;

import org.apache.hadoop.fs.FSDataOutputStream;
import org.apache.hadoop.fs.FileSystem;
import org.apache.hadoop.fs.Path;
import org.apache.hadoop.io.IOUtils;

public class TestBThread extends DataMakerThread {
	private String dataFilePath = "";

	public TestBThread(int clientIndex, int ThreadNumber, long counterStart,
			long counterEnd, FileSystem fileSystem) {
		this.clientIndex = clientIndex;
		this.ThreadNumber = ThreadNumber;
		this.counterStart = counterStart;
		this.counterEnd = counterEnd;
		dataFilePath = Values.dataOutputPath + "/testB/" + "data-"
				+ this.clientIndex + "-" + this.ThreadNumber;
		random = new Random();
		this.fileSystem = fileSystem;
	}

	@Override
	public void run() {
		// ##############data time###############
		Calendar calendar = Calendar.getInstance();
		// Calendar months count from zero, so month 1 is February; since the clock steps before
		// the first format, the first row shows 2000.02.01_00:00:01.
		calendar.set(2000, 1, 1, 0, 0, 0);
		long currentTime = calendar.getTimeInMillis(); // #####yyyy.MM.dd_HH:mm:ss
		String time = "";
		int sameTime = 0;
		FSDataOutputStream output = null;
		try {
			output = fileSystem.create(new Path(
					dataFilePath), true, 1024 * 64 * 16);
			StringBuilder line = new StringBuilder(1000);
			int orginallength = Values.orginal.length;
			int orginal_domainlength = Values.orginal_domain.length;
			int result[] = new int[6];
			long counter = 0L;
			String tmp = null;

			while (counterStart < counterEnd) {
				// #########add rowkey##############

				line.setLength(0);

				for (int i = 0; i < 5; i++) {
					line.append(Values.orginal[random.nextInt(orginallength)]);
				}
				counter = counterStart;
				// convert counter to 36 based number
				for (int i = 0; i < 6; i++) {
					// Six digits are produced, least significant first, and are printed reversed;
					// Values.orginal has exactly 36 characters, so each digit 0-35 indexes it
					// directly.
					result[i] = (int) (counter % 36);
					counter /= 36;
				}
				for (int i = result.length - 1; i >= 0; i--) {
					line.append(Values.orginal[result[i]]);
				}
				line.append('~');
				// #########rowkey finish##############
				// #############url##############

				for (int i = 0; i < 5; i++) {

					line.append(Values.orginal_domain[random
							.nextInt(orginal_domainlength)]);
				}
				line.append(".com");
				line.append('~');
				// #############url finish##############

				// #############ip##############
				tmp = random.nextInt(9999) + ""; // from 0-9998
				// Left-pads to four digits, e.g. 42 becomes "0042"; nextInt(9999) never yields
				// five digits, so the substring length never goes negative.
				line.append("0000".substring(0, 4 - tmp.length()) + tmp);
				counterStart++;
				// #############ip finish##############

				// #############time##############
				if (sameTime <= 0) {
					// The new timestamp is shared by the next 1 to 1000 rows; sameTime counts
					// those rows down, and only reaching zero moves the clock forward one second.
					sameTime = random.nextInt(1000) + 1;
					currentTime += 1000;
					calendar.setTimeInMillis(currentTime);
					SimpleDateFormat dataFormat = new SimpleDateFormat();
					dataFormat.applyPattern("yyyy.MM.dd_HH:mm:ss");
					time = dataFormat.format(calendar.getTime());

				}
				line.append('\t').append(time);
				sameTime--;

				line.append('\t');
				// #############time finish##############

				// #############cf##############
				for (int i = 0; i < 500; i++) {
					line.append(Values.orginal[random.nextInt(orginallength)]);
				}

				line.append("\n");
				// #############cf finish##############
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
		return counterEnd - counterStart;
	}

}
