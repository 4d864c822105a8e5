package com.lorribex.jrwassouf;

/**
 * Stand-in for the analytics service's consent setup, which is not part of this project. No
 * analytics runs here, so no consent is ever given.
 */
final class AnalyticsSetup
{
    static boolean hasConsent()
    {
        return false;
    }
}
