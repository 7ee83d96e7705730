#version 150
// Lit scene + ambient * albedo * AO, sky box where there is no geometry, then the transparency buffer on top.
uniform sampler2D color, gBuffer0, depthBuffer, transparency, ssao, upsampleScore;
uniform samplerCube skyBox;
uniform mat3 skyBoxRotation;
uniform mat4 inverseProjectionMatrix, inverseViewMatrix;
uniform vec3 skyBoxColor, ambientColor;
uniform bool useSSAO;
uniform vec2 ppResolution;
in vec2 texCoords;
out vec4 fragColor;

float ambientOcclusion() {
	if (!useSSAO) {
		return 1.0;
	}
	// The upsample score holds the bilateral weights of the 4 low-res texels around this pixel
	vec2 d = 1.0 / ppResolution;
	vec2 t0 = (floor(texCoords * ppResolution - 0.5) + 0.5) * d;
	vec4 ao = vec4(texture(ssao, t0).r, texture(ssao, t0 + vec2(d.x, 0.0)).r,
			texture(ssao, t0 + vec2(0.0, d.y)).r, texture(ssao, t0 + d).r);
	return dot(texture(upsampleScore, texCoords), ao);
}

void main() {
	vec3 scene;
	if (texture(depthBuffer, texCoords).r == 1.0) {
		vec4 p = inverseProjectionMatrix * vec4(texCoords * 2.0 - 1.0, 1.0, 1.0);
		vec3 worldDir = mat3(inverseViewMatrix) * (p.xyz / p.w);
		scene = texture(skyBox, skyBoxRotation * worldDir).rgb * skyBoxColor;
	} else {
		vec3 albedo = texture(gBuffer0, texCoords).rgb;
		scene = texture(color, texCoords).rgb + ambientColor * albedo * ambientOcclusion();
	}
	vec4 t = texture(transparency, texCoords);
	fragColor = vec4(scene * (1.0 - t.a) + t.rgb, 1.0);
}
