/*
 * Stand-in for ConvenientBanner's holder factory (library not served): the banner asks it for a
 * new Holder for each page it shows.
 */
package com.bigkoo.convenientbanner.holder;

public interface CBViewHolderCreator<H> {
    H createHolder();
}
