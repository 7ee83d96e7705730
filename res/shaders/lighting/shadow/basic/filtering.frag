// Compiled with a "#version 150" and "#define FILTER_RADIUS vec2(radius/width, radius/height)" header
uniform sampler2DShadow shadowMap;

float sampleShadow(vec3 coord) {
	float s = 0.0;
	for (int x = -1; x <= 1; x++) {
		for (int y = -1; y <= 1; y++) {
			s += texture(shadowMap, vec3(coord.xy + vec2(x, y) * FILTER_RADIUS, coord.z));
		}
	}
	return s / 9.0;
}
