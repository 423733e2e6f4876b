/*
 * Declares the Lifecycle type, with no fields or methods of its own.
 */
package model;

public class Lifecycle {
}
