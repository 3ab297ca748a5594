/*
 * Mutable box for one string, empty by default, shared by reference.
 */
package com.ixbevan.cps;

public class TextHolder {
    public String text = "";
}
