package engine.rendering.shader;

/**
 * Shader for skeletal animated meshes. Animated models are skinned on the CPU, so this is the geometry pass program.
 */
public class SkinningShader extends RenderShader {
}
