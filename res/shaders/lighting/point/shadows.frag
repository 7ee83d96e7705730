#version 150
uniform samplerCube lookupMap; // xy = uv on the cube face, zw = tile of the face (normalised 16 bit)
uniform sampler2DShadow shadowMap;
uniform mat4 inverseViewMatrix;
uniform vec3 lightWorldPosition;
uniform vec2 shadowOffset, shadowResolution; // atlas uv of the light's 3x2 block and of one tile
uniform float near, margin, lightIntensity; // lightIntensity = far plane

float sampleShadow(vec3 coord);

float shadowFactor(vec3 p, vec3 n) {
	// Move the point along the normal by two shadow map texels (one texel spans 2*distance/resolution)
	vec3 d = (inverseViewMatrix * vec4(p, 1.0)).xyz - lightWorldPosition;
	d += mat3(inverseViewMatrix) * n * (4.0 * length(d) / (shadowResolution.x * textureSize(shadowMap, 0).x * margin));
	vec4 l = texture(lookupMap, d);
	vec2 uv = 0.5 + (l.xy - 0.5) * margin;
	vec3 a = abs(d);
	float m = max(a.x, max(a.y, a.z)), f = lightIntensity;
	float z = ((f + near) / (f - near) - 2.0 * f * near / ((f - near) * m)) * 0.5 + 0.5;
	return sampleShadow(vec3(shadowOffset + (floor(l.zw * 65535.0 + 0.5) + uv) * shadowResolution, z));
}
