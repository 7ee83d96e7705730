#version 150
uniform sampler2DShadow shadowMap;
uniform mat4 inverseViewLightMatrix; // view space -> light clip space
uniform vec3 lightEyePosition;
uniform vec2 shadowOffset, shadowResolution;
uniform float cosineCutoff;

float sampleShadow(vec3 coord);

float shadowFactor(vec3 p, vec3 n) {
	// Move the point along the normal by two shadow map texels (one texel spans 2*distance*tan(fov/2)/resolution)
	float t = sqrt(1.0 - cosineCutoff * cosineCutoff) / cosineCutoff;
	p += n * (4.0 * t * distance(p, lightEyePosition) / (shadowResolution.x * textureSize(shadowMap, 0).x));
	vec4 c = inverseViewLightMatrix * vec4(p, 1.0);
	c.xyz /= c.w;
	return sampleShadow(vec3(shadowOffset + clamp(c.xy * 0.5 + 0.5, 0.0, 1.0) * shadowResolution, c.z * 0.5 + 0.5));
}
