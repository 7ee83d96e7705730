/*
 * Contract for writing one packed color into a pixel byte buffer.
 */
package engine.rendering.gl.texture;

import java.nio.ByteBuffer;

public interface PixelHandler {
    
    int getBytesPerPixel();
    
    void handlePixel(ByteBuffer buffer, int color);
}
