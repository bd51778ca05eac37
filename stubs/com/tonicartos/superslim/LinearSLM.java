/*
 * Stand-in for SuperSLiM's LinearSLM (com.tonicartos:superslim, not served here): the id of the linear section
 * layout, the only one that the stand-in LayoutManager lays out.
 */
package com.tonicartos.superslim;

public class LinearSLM {
    public static final int ID = 1;
}
