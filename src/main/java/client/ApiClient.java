/*
 * An empty class that declares no fields, constructors or methods.
 */
package client;

public class ApiClient {
}
