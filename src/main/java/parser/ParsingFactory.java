/*
 * An empty class that holds no state and no behaviour.
 */
package parser;

public class ParsingFactory {
}
