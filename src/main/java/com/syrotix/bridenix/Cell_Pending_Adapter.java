/*
 * Declares an empty public class with no fields or methods.
 */
package com.syrotix.bridenix;

public class Cell_Pending_Adapter {
}
