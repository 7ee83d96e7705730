#version 150

float shadowFactor(vec3 p, vec3 n) {
	return 1.0;
}
