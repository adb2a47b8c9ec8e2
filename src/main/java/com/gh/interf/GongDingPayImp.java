/*
 * Holds only an empty public class with no members.
 */
package com.gh.interf;

public class GongDingPayImp {
}
