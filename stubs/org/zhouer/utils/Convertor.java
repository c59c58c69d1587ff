package org.zhouer.utils;

/**
 * Stand-in for the terminal program's charset converter; the VT100 stand-in decodes with the JDK.
 */
public class Convertor {
}
