package engine.game.event.interfac;

/**
 * Empty marker interface that will be used to label all listeners
 */
public interface Listener {

}
