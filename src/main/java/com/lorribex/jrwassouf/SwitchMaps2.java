package com.lorribex.jrwassouf;

/**
 * Empty holder class that declares no fields or methods.
 */
final class SwitchMaps2 {
}
