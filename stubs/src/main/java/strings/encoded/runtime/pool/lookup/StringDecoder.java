// Stand-in for the string-hiding runtime's inline form under this package: hands on to strings.StringDecoder.
package strings.encoded.runtime.pool.lookup;

public final class StringDecoder { public static String decode(int index) { return strings.StringDecoder.decode(index); } }
