/*
 * Holds constants shared by the writer threads: the base-36 digit alphabet, the letter alphabet
 * for domains, and the output root.
 */
package ict.ocrabase.main.java.client.datamaker;

public class Values {
	public static String[] testDataList = { "testA", "testB", "testC" };
	public static char[] orginal = "0123456789abcdefghijklmnopqrstuvwxyz"
			.toCharArray();
	public static char[] orginal_domain = "abcdefghijklmnopqrstuvwxyz"
			.toCharArray();

	// the data output directory of hadoop
	public static String dataOutputPath = "/ccindex";

}
