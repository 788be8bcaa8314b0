/*
 * Prints the fixed version string 7.4.4 to standard output.
 */
package air.au.dorderix.mobile.imagine.minibox;

public class GetVersionCode {
	public static void main(String[] args) {
		System.out.println ("7.4.4");
	}
}
