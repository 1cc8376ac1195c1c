package com.zalvoria.libsv1.misc.repeater;

/**
 * Load control handed out by an adapter; the adapters in this library have none and return null.
 */
public class DataLoadControl {
}
