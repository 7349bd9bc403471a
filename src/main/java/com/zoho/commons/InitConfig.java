package com.zoho.commons;

/**
 * The options the host app starts the SDK with.
 */
public class InitConfig {
}
