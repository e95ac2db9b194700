package com.dortevik.mobile.exceptions

/**
 * Thrown on purpose from the debug menu to check that crashes are caught and reported.
 */
class FakeTestException : RuntimeException("Test crash from the debug menu")
