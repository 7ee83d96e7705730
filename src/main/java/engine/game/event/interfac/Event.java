/*
 * Base event type, with no fields or behavior of its own.
 */
package engine.game.event.interfac;

public class Event {

}
