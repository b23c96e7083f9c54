// Stand-in (small replacement) of the Slidr library for this project: the drag directions.
package com.r0adkll.slidr.model;

public enum SlidrPosition {
    LEFT, RIGHT, TOP, BOTTOM, VERTICAL, HORIZONTAL
}
