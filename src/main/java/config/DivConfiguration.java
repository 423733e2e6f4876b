/*
 * Empty class that declares no fields, constructors or methods.
 */
package config;

public class DivConfiguration {
}
