/**
 * Debug prints a line of trace output to the console.
 */
public final class Debug {

	public static void print(String msg) {

		System.out.println(msg);
	}
}
