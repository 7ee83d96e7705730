#version 150
uniform sampler2DShadow shadowMap;
uniform mat4 inverseViewLightMatrix; // view space -> light clip space of cascade 0
uniform float shadowDistance;

float sampleShadow(vec3 coord);

// Cascade i covers 2^i times the extent of cascade 0; tile i sits at (i%2, i/2) in the 3x2 atlas
float shadowFactor(vec3 p, vec3 n) {
	vec3 c = (inverseViewLightMatrix * vec4(p, 1.0)).xyz;
	float e = max(abs(c.x), abs(c.y));
	for (int i = 0; i < 4; i++) {
		float s = exp2(float(i));
		if (e < s * 0.98) {
			// Move the point along the normal by two texels of this cascade
			c += mat3(inverseViewLightMatrix) * n * (8.0 * shadowDistance * s / float(textureSize(shadowMap, 0).y));
			vec2 uv = clamp(c.xy / s * 0.5 + 0.5, 0.0, 1.0);
			float fade = clamp((7.84 - e) * shadowDistance / 16.0, 0.0, 1.0); // fade out over the last 16 units
			return mix(1.0, sampleShadow(vec3((vec2(i % 2, i / 2) + uv) * vec2(1.0 / 3.0, 0.5), c.z * 0.5 + 0.5)), fade);
		}
	}
	return 1.0;
}
