#version 150
uniform sampler2D gBuffer0, gBuffer1, depthBuffer;
uniform mat4 inverseProjectionMatrix;
uniform vec3 lightDirection, lightColor; // view space, towards the light
in vec2 texCoords;
out vec4 light;

float shadowFactor(vec3 p, vec3 n);

void main() {
	vec4 p = inverseProjectionMatrix * vec4(vec3(texCoords, texture(depthBuffer, texCoords).r) * 2.0 - 1.0, 1.0);
	vec3 pos = p.xyz / p.w;
	vec4 g0 = texture(gBuffer0, texCoords), g1 = texture(gBuffer1, texCoords);
	vec2 f = g1.rg * 4.0 - 2.0;
	float q = dot(f, f);
	vec3 n = vec3(f * sqrt(1.0 - q / 4.0), 1.0 - q / 2.0);

	float ndl = max(dot(n, lightDirection), 0.0);
	if (ndl <= 0.0) discard;
	float spec = g0.a * pow(max(dot(n, normalize(lightDirection - normalize(pos))), 0.0), g1.b);
	light = vec4(lightColor * (g0.rgb + spec) * (ndl * shadowFactor(pos, n)), 1.0);
}
