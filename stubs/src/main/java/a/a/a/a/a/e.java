// Stand-in for the string-hiding runtime's inline form a.a.a.a.a.e.d(n): hands on to strings.StringDecoder.
package a.a.a.a.a;

public final class e { public static String d(int index) { return strings.StringDecoder.decode(index); } }
