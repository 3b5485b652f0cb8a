package com.selvivo.models;

/**
 * Result type of HttpRequestManager.register1, which builds no request.
 */
public class RegisterResult {
}
