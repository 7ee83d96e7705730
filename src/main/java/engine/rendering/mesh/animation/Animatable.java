package engine.rendering.mesh.animation;

/**
 * Receives the frame events of an {@link AnimatedModel}.
 */
public interface Animatable {
	
	/** Called when the current animation shows another frame */
	void onFrameChange();
	
	/** Called each time an animation reaches its end, looping animations too */
	void onAnimationEnd(Animation animation);
	
}
