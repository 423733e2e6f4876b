/*
 * Empty class that declares no fields, constructors or methods.
 */
package data;

public class DataStore {
}
