/*
 * Builds a string-to-string table once, when the class loads, from values produced by
 * StringDecoder.decode, and offers only lookup by key. Keys are either a bare decimal number such
 * as "7" or a number, colon and variant index such as "5:3". putEntry stores a bare key.
 * putSubEntry stores a variant and, for variant 0, the bare key as well. putAllWithAffixes builds
 * one variant per element of the keys array. The map is written only during static initialization,
 * which the language completes before get can run, so later readers see it fully filled.
 */
package ru.seltaro.crystallvisual.cosmetic.render;

import java.util.HashMap;
import java.util.Map;

import strings.StringDecoder;

public final class TextTable {

    /**
     * Sixteen infix strings at indices 0 to 15, used only by putAllWithAffixes. Their order
     * decides which variant number each infix gets, so reordering them changes what a key such as
     * "35:4" returns.
     */
    private static final String[] keys = {
            StringDecoder.decode(1728), StringDecoder.decode(1729), StringDecoder.decode(1730),
            StringDecoder.decode(1731), StringDecoder.decode(1732), StringDecoder.decode(1733),
            StringDecoder.decode(1734), StringDecoder.decode(1735), StringDecoder.decode(1736),
            StringDecoder.decode(1737), StringDecoder.decode(1738), StringDecoder.decode(1739),
            StringDecoder.decode(1740), StringDecoder.decode(1741), StringDecoder.decode(1742),
            StringDecoder.decode(1743)
    };

    /**
     * A put on an existing key overwrites the earlier value, so if keys ever repeat, the order of
     * the calls in the static block decides which value wins.
     */
    private static final Map<String, String> entries = new HashMap<>();

    private TextTable() {}

    static {
        // The numbers are not contiguous. Values such as 34, 36, 59, 62, 71 and 75 are never
        // stored, so get returns null for them.
        putEntry(0, StringDecoder.decode(1744));
        // Key 1 has no putEntry call. Its bare value comes from variant 0 here, so get("1")
        // returns the same string as get("1:0").
        putSubEntry(1, 0, StringDecoder.decode(1745));
        putSubEntry(1, 1, StringDecoder.decode(1746));
        putSubEntry(1, 2, StringDecoder.decode(1747));
        putSubEntry(1, 3, StringDecoder.decode(1748));
        putSubEntry(1, 4, StringDecoder.decode(1749));
        putSubEntry(1, 5, StringDecoder.decode(1750));
        putSubEntry(1, 6, StringDecoder.decode(1751));

        putEntry(2, StringDecoder.decode(1752));
        // Keys that have only variants, such as 3, 5, 12 and 17, likewise get their bare value
        // from variant 0. Key 3 has variants 0 to 2, so "3:3" is absent.
        putSubEntry(3, 0, StringDecoder.decode(1753));
        putSubEntry(3, 1, StringDecoder.decode(1754));
        putSubEntry(3, 2, StringDecoder.decode(1755));

        putEntry(4, StringDecoder.decode(1756));

        putSubEntry(5, 0, StringDecoder.decode(1757));
        putSubEntry(5, 1, StringDecoder.decode(1758));
        putSubEntry(5, 2, StringDecoder.decode(1759));
        putSubEntry(5, 3, StringDecoder.decode(1760));
        putSubEntry(5, 4, StringDecoder.decode(1761));
        putSubEntry(5, 5, StringDecoder.decode(1762));

        putEntry(6, StringDecoder.decode(1763));
        putEntry(7, StringDecoder.decode(1764));
        // Keys 8 and 9 are given the same decoded value, as are 10 and 11. They are separate
        // entries, so editing one call does not change its partner.
        putEntry(8, StringDecoder.decode(1765));
        putEntry(9, StringDecoder.decode(1765));
        putEntry(10, StringDecoder.decode(1766));
        putEntry(11, StringDecoder.decode(1766));

        putSubEntry(12, 0, StringDecoder.decode(1767));
        putSubEntry(12, 1, StringDecoder.decode(1768));

        putEntry(13, StringDecoder.decode(1769));
        putEntry(14, StringDecoder.decode(1770));
        putEntry(15, StringDecoder.decode(1771));
        putEntry(16, StringDecoder.decode(1772));

        putSubEntry(17, 0, StringDecoder.decode(1773));
        putSubEntry(17, 1, StringDecoder.decode(1774));
        putSubEntry(17, 2, StringDecoder.decode(1775));
        putSubEntry(17, 3, StringDecoder.decode(1776));

        putEntry(18, StringDecoder.decode(1777));
        putEntry(19, StringDecoder.decode(1778));
        putEntry(20, StringDecoder.decode(1779));
        putEntry(21, StringDecoder.decode(1780));
        putEntry(22, StringDecoder.decode(1781));
        putEntry(23, StringDecoder.decode(1782));

        putSubEntry(24, 0, StringDecoder.decode(1783));
        putSubEntry(24, 1, StringDecoder.decode(1784));
        putSubEntry(24, 2, StringDecoder.decode(1785));

        putEntry(25, StringDecoder.decode(1786));
        putEntry(26, StringDecoder.decode(1787));
        putEntry(27, StringDecoder.decode(1788));
        putEntry(28, StringDecoder.decode(1789));
        putEntry(29, StringDecoder.decode(1790));
        putEntry(30, StringDecoder.decode(1791));
        putEntry(31, StringDecoder.decode(1792));
        putEntry(32, StringDecoder.decode(1793));
        putEntry(33, StringDecoder.decode(1794));

        // Stores "35:0" to "35:15", each made as prefix + keys[i] + suffix, plus bare "35" equal
        // to "35:0". Every putAllWithAffixes call in this block uses the same prefix id, 3, and
        // differs only in key and suffix.
        putAllWithAffixes(35, StringDecoder.decode(3), StringDecoder.decode(1795));

        putEntry(37, StringDecoder.decode(1796));
        putEntry(38, StringDecoder.decode(1797));
        putEntry(39, StringDecoder.decode(1798));
        putEntry(40, StringDecoder.decode(1799));
        putEntry(41, StringDecoder.decode(1800));
        putEntry(42, StringDecoder.decode(1801));
        putEntry(43, StringDecoder.decode(1802));
        putEntry(44, StringDecoder.decode(1803));
        putEntry(45, StringDecoder.decode(1804));

        putEntry(46, StringDecoder.decode(1396));

        putEntry(47, StringDecoder.decode(1805));
        putEntry(48, StringDecoder.decode(1806));
        putEntry(49, StringDecoder.decode(1807));
        putEntry(50, StringDecoder.decode(1808));
        putEntry(51, StringDecoder.decode(1809));
        putEntry(52, StringDecoder.decode(1810));
        putEntry(53, StringDecoder.decode(1811));
        putEntry(54, StringDecoder.decode(1812));
        putEntry(55, StringDecoder.decode(1813));
        putEntry(56, StringDecoder.decode(1814));
        putEntry(57, StringDecoder.decode(1815));
        putEntry(58, StringDecoder.decode(1816));

        putEntry(60, StringDecoder.decode(1817));
        putEntry(61, StringDecoder.decode(1818));

        putEntry(63, StringDecoder.decode(1819));
        putEntry(64, StringDecoder.decode(1820));
        putEntry(65, StringDecoder.decode(1821));
        putEntry(66, StringDecoder.decode(1822));
        putEntry(67, StringDecoder.decode(1823));
        putEntry(68, StringDecoder.decode(1824));
        putEntry(69, StringDecoder.decode(1825));
        putEntry(70, StringDecoder.decode(1826));

        // Keys 73 and 74 share one value, and 75 is skipped.
        putEntry(72, StringDecoder.decode(1827));
        putEntry(73, StringDecoder.decode(1828));
        putEntry(74, StringDecoder.decode(1828));
        putEntry(76, StringDecoder.decode(1829));
        putEntry(77, StringDecoder.decode(1830));
        putEntry(78, StringDecoder.decode(1831));
        putEntry(79, StringDecoder.decode(1832));
        putEntry(80, StringDecoder.decode(1833));
        putEntry(81, StringDecoder.decode(1834));
        putEntry(82, StringDecoder.decode(1835));
        putEntry(83, StringDecoder.decode(1836));
        putEntry(84, StringDecoder.decode(1837));
        putEntry(85, StringDecoder.decode(1838));
        putEntry(86, StringDecoder.decode(1839));
        putEntry(87, StringDecoder.decode(1840));
        putEntry(88, StringDecoder.decode(1841));
        putEntry(89, StringDecoder.decode(1842));
        putEntry(90, StringDecoder.decode(1843));
        putEntry(91, StringDecoder.decode(1844));
        putEntry(92, StringDecoder.decode(1845));

        // Same pattern as key 35 with a different suffix: "95:0" to "95:15" plus bare "95".
        putAllWithAffixes(95, StringDecoder.decode(3), StringDecoder.decode(1846));

        putEntry(96, StringDecoder.decode(1847));

        // Four variants, "98:0" to "98:3", with bare "98" taken from variant 0.
        putSubEntry(98, 0, StringDecoder.decode(1848));
        putSubEntry(98, 1, StringDecoder.decode(1849));
        putSubEntry(98, 2, StringDecoder.decode(1850));
        putSubEntry(98, 3, StringDecoder.decode(1851));

        putEntry(99, StringDecoder.decode(1852));
        putEntry(100, StringDecoder.decode(1853));
        putEntry(101, StringDecoder.decode(1854));
        putEntry(102, StringDecoder.decode(1855));
        putEntry(103, StringDecoder.decode(1856));

        putEntry(106, StringDecoder.decode(1857));
        putEntry(107, StringDecoder.decode(1858));
        putEntry(108, StringDecoder.decode(1859));
        putEntry(109, StringDecoder.decode(1860));
        putEntry(110, StringDecoder.decode(1861));
        putEntry(111, StringDecoder.decode(1862));
        putEntry(112, StringDecoder.decode(1863));
        putEntry(113, StringDecoder.decode(1864));
        putEntry(114, StringDecoder.decode(1865));

        putEntry(116, StringDecoder.decode(1866));
        putEntry(117, StringDecoder.decode(1867));
        // Gaps widen from here on: 118, 119 and 125 to 128 are among the numbers with no entry.
        putEntry(120, StringDecoder.decode(1868));
        putEntry(121, StringDecoder.decode(1869));
        putEntry(122, StringDecoder.decode(1870));
        // Keys 123 and 124 share one value.
        putEntry(123, StringDecoder.decode(1871));
        putEntry(124, StringDecoder.decode(1871));
        putEntry(129, StringDecoder.decode(1872));
        putEntry(130, StringDecoder.decode(1873));
        putEntry(133, StringDecoder.decode(1874));
        putEntry(137, StringDecoder.decode(1875));
        putEntry(138, StringDecoder.decode(1876));
        putEntry(139, StringDecoder.decode(1877));
        putEntry(145, StringDecoder.decode(1878));
        putEntry(146, StringDecoder.decode(1879));
        putEntry(152, StringDecoder.decode(1880));
        putEntry(153, StringDecoder.decode(1881));
        putEntry(154, StringDecoder.decode(1882));

        putSubEntry(155, 0, StringDecoder.decode(1883));
        putSubEntry(155, 1, StringDecoder.decode(1884));
        putSubEntry(155, 2, StringDecoder.decode(1885));

        putEntry(156, StringDecoder.decode(1886));
        putEntry(157, StringDecoder.decode(1887));
        putEntry(158, StringDecoder.decode(1888));

        // Keys 159 and 160 each get sixteen affixed variants and a bare key; they differ only by
        // suffix.
        putAllWithAffixes(159, StringDecoder.decode(3), StringDecoder.decode(1889));
        putAllWithAffixes(160, StringDecoder.decode(3), StringDecoder.decode(1890));

        putEntry(161, StringDecoder.decode(1891));

        putSubEntry(162, 0, StringDecoder.decode(1892));
        putSubEntry(162, 1, StringDecoder.decode(1893));

        putEntry(163, StringDecoder.decode(1894));
        putEntry(164, StringDecoder.decode(1895));
        putEntry(165, StringDecoder.decode(1896));
        putEntry(166, StringDecoder.decode(1897));
        putEntry(167, StringDecoder.decode(1898));

        putSubEntry(168, 0, StringDecoder.decode(1899));
        putSubEntry(168, 1, StringDecoder.decode(1900));
        putSubEntry(168, 2, StringDecoder.decode(1901));

        putEntry(169, StringDecoder.decode(1902));
        putEntry(170, StringDecoder.decode(1903));

        // Key 171 gets sixteen variants. For example, "171:2" holds prefix + keys[2] + suffix.
        putAllWithAffixes(171, StringDecoder.decode(3), StringDecoder.decode(1904));

        putEntry(172, StringDecoder.decode(1905));
        putEntry(173, StringDecoder.decode(1906));
        putEntry(174, StringDecoder.decode(1907));

        putSubEntry(179, 0, StringDecoder.decode(1908));
        putSubEntry(179, 1, StringDecoder.decode(1909));
        putSubEntry(179, 2, StringDecoder.decode(1910));

        putEntry(180, StringDecoder.decode(1911));
        putEntry(183, StringDecoder.decode(1912));
        putEntry(184, StringDecoder.decode(1913));
        putEntry(185, StringDecoder.decode(1914));
        putEntry(186, StringDecoder.decode(1915));
        putEntry(187, StringDecoder.decode(1916));
        putEntry(188, StringDecoder.decode(1917));
        putEntry(189, StringDecoder.decode(1918));
        putEntry(190, StringDecoder.decode(1919));
        putEntry(191, StringDecoder.decode(1920));
        putEntry(192, StringDecoder.decode(1921));
        putEntry(198, StringDecoder.decode(1922));
        putEntry(199, StringDecoder.decode(1923));
        putEntry(201, StringDecoder.decode(1924));
        putEntry(202, StringDecoder.decode(1925));
        putEntry(203, StringDecoder.decode(1926));
        putEntry(206, StringDecoder.decode(1927));
        putEntry(208, StringDecoder.decode(1928));
        putEntry(213, StringDecoder.decode(1929));
        putEntry(214, StringDecoder.decode(1930));
        putEntry(215, StringDecoder.decode(1931));
        putEntry(216, StringDecoder.decode(1932));
        putEntry(219, StringDecoder.decode(1933));
        // The last two groups, 251 and 252, follow the same sixteen-variant pattern, well past the
        // previous highest key, 219.
        putAllWithAffixes(251, StringDecoder.decode(3), StringDecoder.decode(1934));
        putAllWithAffixes(252, StringDecoder.decode(3), StringDecoder.decode(1935));
    }

    /**
     * Stored under the plain decimal form, so 46 becomes "46". Lookups must match exactly; "046"
     * or " 46" find nothing.
     */
    private static void putEntry(int key, String value) {
        entries.put(String.valueOf(key), value);
    }

    /**
     * Variant keys join the number and subKey with a colon, so (98, 3) becomes "98:3".
     */
    private static void putSubEntry(int key, int subKey, String value) {
        entries.put(key + ":" + subKey, value);
        // The first variant also serves as the value for the bare key.
        if (subKey == 0) {
            entries.put(String.valueOf(key), value);
        }
    }

    // One variant per infix, each wrapped in the given prefix and suffix.
    private static void putAllWithAffixes(int key, String prefix, String suffix) {
        // Variant numbers follow array indices, so sixteen infixes give subkeys 0 to 15. Index 0
        // also fills the bare key through putSubEntry.
        for (int i = 0; i < keys.length; i++) {
            putSubEntry(key, i, prefix + keys[i] + suffix);
        }
    }

    /**
     * Returns null for any key never stored, including skipped numbers and subkeys past a group's
     * last variant. A null key also returns null, since HashMap allows looking up null and none
     * was stored.
     */
    public static String get(String key) {
        return entries.get(key);
    }
}
