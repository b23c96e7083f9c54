// Stand-in (small replacement) of the Slidr library for this project: turns dragging off and on.
package com.r0adkll.slidr.model;

public interface SlidrInterface {
    void lock();

    void unlock();
}
