#version 150
uniform sampler2D gBuffer0, gBuffer1, depthBuffer;
uniform vec2 screenSize; // 1/width, 1/height
uniform mat4 inverseProjectionMatrix;
uniform vec3 lightEyePosition, lightEyeDirection, lightColor;
uniform float lightIntensity, cosineCutoff, edgeDimming;
out vec4 light;

float shadowFactor(vec3 p, vec3 n);

void main() {
	vec2 uv = gl_FragCoord.xy * screenSize;
	vec4 p = inverseProjectionMatrix * vec4(vec3(uv, texture(depthBuffer, uv).r) * 2.0 - 1.0, 1.0);
	vec3 pos = p.xyz / p.w;
	vec4 g0 = texture(gBuffer0, uv), g1 = texture(gBuffer1, uv);
	vec2 f = g1.rg * 4.0 - 2.0;
	float q = dot(f, f);
	vec3 n = vec3(f * sqrt(1.0 - q / 4.0), 1.0 - q / 2.0);

	vec3 l = lightEyePosition - pos;
	float d = length(l);
	l /= d;
	float att = clamp(1.0 - d / lightIntensity, 0.0, 1.0);
	float spot = clamp((dot(-l, lightEyeDirection) - cosineCutoff) / max(edgeDimming * (1.0 - cosineCutoff), 1e-4), 0.0, 1.0);
	float ndl = max(dot(n, l), 0.0);
	if (att * spot * ndl <= 0.0) discard;
	float spec = g0.a * pow(max(dot(n, normalize(l - normalize(pos))), 0.0), g1.b);
	light = vec4(lightColor * (g0.rgb + spec) * (ndl * att * att * spot * spot * shadowFactor(pos, n)), 1.0);
}
