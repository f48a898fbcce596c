/*
 * Orders strings with String.compareTo, which is case-sensitive and compares by UTF-16 code unit.
 */
package com.telrirex.uuspeed.utils

import java.util.Comparator

class ApiParamsComparator : Comparator<String> {
    override fun compare(lhs: String, rhs: String): Int {
        return lhs.compareTo(rhs)
    }
}
