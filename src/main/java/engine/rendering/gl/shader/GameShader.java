package engine.rendering.gl.shader;

/**
 * A location of -1 marks a uniform not in use; vertex inputs default to fixed slots 0 to 3.
 */
public class GameShader extends ShaderProgram {
	
	// Renderer matrix uniform locations
	public int viewMatrixLocation = -1;
	public int projectionMatrixLocation;
	public int normalMatrixLocation = -1;
	public int viewProjectionMatrixLocation = -1;
	
	// Vertex input locations
	public int positionLocation = 0;
	public int texCoordsLocation = 2;
	public int normalLocation = 1;
	public int colorLocation = 3;
	
	// Extensible uniform locations
	public int emissiveLocation = -1;
	public int pipelineColorLocation = -1;
	public int modelColorLocation = -1;
	public int modelWorldMatrixLocation = -1;
	public int modelNormalMatrixLocation = -1;
	
	//Texture slots for all textures you'd like to be able to use
	public int textureDiffuse = -1;
	public int textureNormal = -1;
	public int textureSpecular = -1;
	
	public int textureGloss = -1;
	public int specularityLocation = -1;
	public int glossLocation = -1;
	
	//Other config options
	public boolean requestLOD = false;
}
