package com.lorribex.jrwassouf;

/**
 * What a TrackInfoBuilder is made for; it asks nothing of it.
 */
final class Catalog {
}
