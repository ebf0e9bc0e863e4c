package a.a.a.a;

/**
 * String helpers of the update directory helper.
 */
public class a_2 {

	public static String e(String s) {
		return String.valueOf(s);
	}

	public static String d(StringBuilder sb, String a, String b) {
		return sb.append(a).append(b).toString();
	}
}
