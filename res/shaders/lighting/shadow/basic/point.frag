// Compiled with a "#version 150" and "#define FILTER_RADIUS ..." header
uniform sampler2DShadow shadowMap;

float sampleShadow(vec3 coord) {
	return texture(shadowMap, coord);
}
