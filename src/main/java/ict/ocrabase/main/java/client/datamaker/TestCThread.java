/*
 * Writes one text file of synthetic rows to a Hadoop file system under testC, one row per counter
 * value in [counterStart, counterEnd). A row is account~domain~number, a tab, a timestamp, a tab,
 * then account~domain again, a tab and 1000 random base-36 characters. The account is 5 random
 * characters followed by the counter as 6 base-36 digits, and the domain is five random letters
 * plus .com. Each timestamp repeats for 1 to 1000 rows before stepping one second from a fixed
 * start, and getLeft reports the rows still unwritten.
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

public class TestCThread extends DataMakerThread {
	private String dataFilePath = "";

	public TestCThread(int clientIndex, int ThreadNumber, long counterStart,
			long counterEnd, FileSystem fileSystem) {
		this.clientIndex = clientIndex;
		this.ThreadNumber = ThreadNumber;
		this.counterStart = counterStart;
		this.counterEnd = counterEnd;
		this.dataFilePath = Values.dataOutputPath + "/testC/" + "data-"
				+ this.clientIndex + "-" + this.ThreadNumber;
		random = new Random();
		this.fileSystem = fileSystem;
	}

	@Override
	public void run() {
		// ##############data time###############
		Calendar calendar = Calendar.getInstance();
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
			// Holds the 11-character account so it can be appended twice per row; positions 0-4
			// are random and 5-10 hold the counter digits, all overwritten on every row.
			char[] account = new char[11];
			String domain = "";
			while (counterStart < counterEnd) {
				// #########add rowkey##############

				line.setLength(0);

				for (int i = 0; i < 5; i++) {
					account[i] = Values.orginal[random.nextInt(orginallength)];
				}
				counter = counterStart;
				// convert counter to 36 based number
				for (int i = 0; i < 6; i++) {
					result[i] = (int) (counter % 36);
					counter /= 36;
				}
				for (int i = result.length - 1; i >= 0; i--) {
					// Maps result[5], the most significant digit, to position 5 and result[0] to
					// position 10, e.g. counter 37 fills positions 5-10 with "000011".
					account[5 + (5 - i)] = Values.orginal[result[i]];
				}
				line.append(account);
				line.append('~');
				// #########rowkey finish##############
				// #############url##############

				domain = "";
				for (int i = 0; i < 5; i++) {

					domain += Values.orginal_domain[random
							.nextInt(orginal_domainlength)];
				}
				domain += ".com";
				line.append(domain);
				line.append('~');
				// #############url finish##############

				// #############ip##############
				tmp = random.nextInt(9999) + ""; // from 0-9998
				// Pads to four digits, so 7 becomes "0007".
				line.append("0000".substring(0, 4 - tmp.length()) + tmp);
				counterStart++;
				// #############ip finish##############

				// #############time##############
				if (sameTime <= 0) {
					// A timestamp covers 1 to 1000 consecutive rows, and only when that count runs
					// out does the clock move one second.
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
				line.append(account);
				line.append('~');
				line.append(domain);
				line.append("\t");
				for (int i = 0; i < 1000; i++) {
					line.append(Values.orginal[random.nextInt(orginallength)]);
				}
				// #############cf finish##############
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
		return counterEnd - counterStart;
	}

}
