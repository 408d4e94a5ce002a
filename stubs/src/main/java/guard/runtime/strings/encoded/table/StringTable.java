// Stand-in for the string-hiding runtime's StringTable.get(n) form: hands on to strings.StringDecoder.
package guard.runtime.strings.encoded.table;

public final class StringTable { public static String get(int index) { return strings.StringDecoder.decode(index); } }
