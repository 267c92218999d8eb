package com.syrotix.vendingtrack;

import java.util.Vector;

/**
 * Load amounts of a machine's selections, as SetRecommendedLoad takes them.
 */
public class VectorArrayOfKeyValueOfintintKeyValueOfintint extends Vector<Integer> {
}
