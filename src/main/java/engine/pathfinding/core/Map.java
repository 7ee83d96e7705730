package engine.pathfinding.core;

/**
 * Map interface to perform pathfinding. 
 * 
 */
public interface Map {

}
