// Replacement for the PIN pad SDK's result codes.
package rba_sdk;

public enum ErrorCodes { RESULT_SUCCESS, RESULT_ERROR }
