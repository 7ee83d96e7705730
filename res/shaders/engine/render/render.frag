#version 150
// Geometry pass. gBuffer0: albedo, specular intensity. gBuffer1: spheremap encoded view space normal, gloss.
// accumulation: emissive light.
uniform sampler2D sampler_diffuse;
uniform sampler2D sampler_normal; // rg = normal xy, b = specular, a = gloss
uniform vec4 pipelineColor, modelColor;
uniform vec3 emissive;
uniform float specularity, gloss;
uniform float alphaTest; // 0 = opaque
in vec3 viewPosition;
in vec3 viewNormal;
in vec2 texCoords;
out vec4 gBuffer0, gBuffer1, accumulation;

// Perturbs the normal by the normal map, with a tangent frame built from screen space derivatives
vec3 perturbNormal(vec3 n, vec2 xy) {
	vec3 dp1 = dFdx(viewPosition), dp2 = dFdy(viewPosition);
	vec2 duv1 = dFdx(texCoords), duv2 = dFdy(texCoords);
	vec3 dp2perp = cross(dp2, n), dp1perp = cross(n, dp1);
	vec3 t = dp2perp * duv1.x + dp1perp * duv2.x;
	vec3 b = dp2perp * duv1.y + dp1perp * duv2.y;
	float s = inversesqrt(max(max(dot(t, t), dot(b, b)), 1e-20));
	// v runs down the image, normal maps point y up the image
	return normalize(t * s * xy.x - b * s * xy.y + n * sqrt(max(1.0 - dot(xy, xy), 0.0)));
}

void main() {
	vec4 diffuse = texture(sampler_diffuse, texCoords) * modelColor * pipelineColor;
	if (diffuse.a < alphaTest) {
		discard;
	}
	vec4 map = texture(sampler_normal, texCoords);
	vec3 n = perturbNormal(normalize(viewNormal), map.xy * 2.0 - 1.0);

	gBuffer0 = vec4(diffuse.rgb, specularity * map.b);
	gBuffer1 = vec4(n.xy / sqrt(max(n.z * 8.0 + 8.0, 1e-6)) + 0.5, gloss * map.a, 1.0);
	accumulation = vec4(emissive * diffuse.rgb, 1.0);
}
