/*
 * Two constants naming first-in-first-out and last-in-first-out orders.
 */
package app.image;

public enum QueueOrder {

    FIFO,

    LIFO

}
