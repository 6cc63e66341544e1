/*
 * Thrown by DataStorage calls made before init has set up storage.
 */
package com.landetor.plugin.data;

public class DataStorageNotInitializedException extends Exception {
}
