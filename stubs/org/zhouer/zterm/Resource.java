package org.zhouer.zterm;

/**
 * Stand-in for the terminal program's settings, which the VT100 stand-in does not read.
 */
public class Resource {
}
