package com.lorribex.jrwassouf;

/** An operation a screen keeps until it can be carried out; the screens hold it and do not use it yet. */
final class PendingOperation {
}
