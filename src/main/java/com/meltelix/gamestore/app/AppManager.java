/*
 * Declares an empty class with no fields or methods.
 */
package com.meltelix.gamestore.app;

public class AppManager {

}
