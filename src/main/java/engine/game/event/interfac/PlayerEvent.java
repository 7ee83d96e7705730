/*
 * Subtype of Event that adds no fields or methods of its own.
 */
package engine.game.event.interfac;

public class PlayerEvent extends Event {
}
