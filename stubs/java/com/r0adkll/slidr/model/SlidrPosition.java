// Stand-in (small replacement) of the Slidr library for this project: the drag direction.
package com.r0adkll.slidr.model;

public enum SlidrPosition {
    /**
     * The real enum has more directions.
     */
    LEFT
}
